/*
 * Groups plain data holders passed between other parts of the dictionary app: grouped word
 * entries, lookup item results, favorites, records, search result groups, icon entries and a
 * parcelable event. The classes have public fields and no logic beyond constructors. The exception
 * is EventInfo, which writes its four strings to a Parcel so it can cross Android component
 * boundaries and is rebuilt through its CREATOR.
 */
package com.kk.dict.utils;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.kk.dict.database.BaseDao;
import com.kk.dict.database.PressDao;
import com.kk.dict.database.SummaryDao;
import com.kk.dict.database.VocabularyQuery;
import com.kk.dict.user.favorite.FavoriteInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Entity {

    /**
     * Both lists start empty, and this class does not keep them the same length.
     */
    public static class GroupedWords {
        public List<String> titles = new LinkedList<String>();
        public List<List<BaseDao.WordEntry>> entries = new LinkedList<List<BaseDao.WordEntry>>();
    }

    /**
     * Neither constructor sets type, so it stays 0 until assigned; the two-argument form leaves
     * pronunciation and definition null.
     */
    public static class ItemInfo {
        public int type;
        public int status;
        public String pronunciation;
        public String definition;
        public String message;

        public ItemInfo(int status, String message) {
            this.status = status;
            this.message = message;
        }

        public ItemInfo(int status, String message, String pronunciation, String definition) {
            this.status = status;
            this.message = message;
            this.pronunciation = pronunciation;
            this.definition = definition;
        }
    }

    public static class FavoriteItem {
        public FavoriteInfo.BookInfo bookInfo;
        public String word;
        public String meaning;
        public int position;

        public FavoriteItem(FavoriteInfo.BookInfo bookInfo, String word, String meaning) {
            this.bookInfo = bookInfo;
            this.word = word;
            this.meaning = meaning;
        }

        /**
         * The three-argument constructor leaves position at 0.
         */
        public FavoriteItem(FavoriteInfo.BookInfo bookInfo, String word, String meaning,
                int position) {
            this.bookInfo = bookInfo;
            this.word = word;
            this.meaning = meaning;
            this.position = position;
        }
    }

    public static class RecordInfo {
        public int level;
        public String title;
        public int position;
        public String imageUrl;
        public String description;

        public RecordInfo(int level, String title, int position, String imageUrl, String description) {
            this.level = level;
            this.title = title;
            this.position = position;
            this.imageUrl = imageUrl;
            this.description = description;
        }
    }

    /**
     * All three lists stay null until a caller assigns them.
     */
    public static class ResultGroups {
        public List<SummaryDao.SummaryItem> words;
        public List<List<PressDao.PressItem>> groups;
        public List<List<List<VocabularyQuery.VocabularyItem>>> subGroups;
    }

    /**
     * Starts with an empty, mutable item list so callers can add icons right away.
     */
    public static class EntryGroup {
        public String groupName;
        public List<IconItem> items;

        public EntryGroup(String name) {
            groupName = name;
            items = new ArrayList<IconItem>();
        }
    }

    public static class IconItem {
        public String name;
        public Drawable icon;

        public IconItem(String name, Drawable icon) {
            this.name = name;
            this.icon = icon;
        }
    }

    /**
     * The no-argument constructor leaves all four strings null, which writeString accepts.
     */
    public static class EventInfo implements Parcelable {

        public String title;
        public String subtitle;
        public String content;
        public String extra;

        public EventInfo() {
        }

        public EventInfo(String title, String subtitle, String content, String extra) {
            this.title = title;
            this.subtitle = subtitle;
            this.content = content;
            this.extra = extra;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in the order title, subtitle, content, extra. The reader behind
            // CREATOR must read them in the same order, or the fields shift.
            dest.writeString(title);
            dest.writeString(subtitle);
            dest.writeString(content);
            dest.writeString(extra);
        }

        public static final Parcelable.Creator<EventInfo> CREATOR = new EventInfoCreator();

        /**
         * Returning 0 declares that the parcel holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }
    }
}
