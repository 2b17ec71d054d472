/*
 * Runs word, favorite-word and book store operations on a background worker and hands each outcome
 * back with the caller's command. Each public method packs the command, a Context and any
 * operation arguments into an Object[] and enqueues it with a task code. WorkHandler.process
 * switches on that code, and a matching handler unpacks the array by position, calls WordDao,
 * NewWordStore or BookDao, and passes the command, task.arg2 and the result to sendResult. All
 * tasks go to the single WorkHandler created in the constructor. A successful single favorite or
 * single book insert also starts an upload of every stored favorite and book on a separate thread.
 */
package com.kk.dict.cidian.provider;

import android.content.Context;
import android.os.Looper;

import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.Entity;

import java.util.ArrayList;
import java.util.List;

public class AsyncDictDatabase extends AsyncHandlerBase {

	/**
	 * Task codes are the switch labels in WorkHandler.process, so each must stay distinct and have
	 * a matching case there, or the task falls to the default branch.
	 */
	private static final int TASK_LOAD_ITEM_LIST = 1;
	private static final int TASK_LOAD_FAVORITE_LIST = 2;
	private static final int TASK_REMOVE_FAVORITE = 3;
	private static final int TASK_REMOVE_FAVORITE_BY_WORD = 4;
	private static final int TASK_CLEAR_FAVORITES = 5;
	private static final int TASK_REMOVE_ITEM = 6;
	private static final int TASK_CLEAR_ITEMS = 7;
	private static final int TASK_ADD_ITEM = 8;
	private static final int TASK_ADD_FAVORITE = 9;
	private static final int TASK_FIND_FAVORITE_BY_WORD = 10;
	private static final int TASK_LOAD_BOOK_LIST = 11;
	private static final int TASK_FIND_BOOK = 12;
	private static final int TASK_ADD_BOOK = 13;
	private static final int TASK_REMOVE_BOOK_ENTITY = 14;
	private static final int TASK_REMOVE_BOOKS_BY_BOOK_ID = 15;
	private static final int TASK_ADD_FAVORITES = 16;
	private static final int TASK_ADD_BOOKS = 17;

	/**
	 * Created on the first getInstance call and never cleared in this class; it owns the only
	 * WorkHandler, so every request from any caller shares one queue.
	 */
	private static AsyncDictDatabase instance;
	private WorkHandler worker;

	/**
	 * Meant for the main thread; a call from another thread is reported through
	 * DebugUtils.failWithMessage. Only the first call's context builds the instance, and contexts
	 * passed to later calls are ignored here.
	 */
	public static AsyncDictDatabase getInstance(Context context) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			DebugUtils.failWithMessage("This can only call by UI Thread!");
		}

		if (instance == null) {
			instance = new AsyncDictDatabase(context);
		}

		return instance;
	}

	/**
	 * The worker is started here, before getInstance returns, so the thread is already running
	 * when any public method first enqueues to it.
	 */
	private AsyncDictDatabase(Context context) {
		super(context);
		worker = new WorkHandler();
		worker.start();
	}

	/**
	 * Loads all saved words; the List from WordDao.getAllWords goes to sendResult with command
	 * unchanged, so the caller can match the result to its request.
	 */
	public void loadItemList(
		final int command,
		final Context context,
		ResultCallback callback
	) {
		// With no callback the request is dropped and nothing runs. The same holds for every
		// public method except addItemQuietly.
		if (callback != null) {
			Object[] argsArray = { command, context };
			worker.enqueue(TASK_LOAD_ITEM_LIST, argsArray, callback);
		}
	}

	/**
	 * Loads every favorite word; the result is the List from NewWordStore.getAll.
	 */
	public void loadFavoriteList(
		final int command,
		final Context context,
		ResultCallback callback
	) {
		if (callback != null) {
			Object[] argsArray = { command, context };
			worker.enqueue(TASK_LOAD_FAVORITE_LIST, argsArray, callback);
		}
	}

	/**
	 * Loads all books; the result is the ArrayList from BookDao.getAllBooks.
	 */
	public void loadBookList(
		final int command,
		final Context context,
		ResultCallback callback
	) {
		if (callback != null) {
			Object[] argsArray = { command, context };
			worker.enqueue(TASK_LOAD_BOOK_LIST, argsArray, callback);
		}
	}

	/**
	 * Deletes all favorite words; the result is the boolean from NewWordStore.deleteAll.
	 */
	public void clearFavorites(
		final int command,
		final Context context,
		ResultCallback callback
	) {
		if (callback != null) {
			Object[] argsArray = { command, context };
			worker.enqueue(TASK_CLEAR_FAVORITES, argsArray, callback);
		}
	}

	/**
	 * Deletes all saved words; the result is the boolean from WordDao.clearWords.
	 */
	public void clearItems(
		final int command,
		final Context context,
		ResultCallback callback
	) {
		if (callback != null) {
			Object[] argsArray = { command, context };
			worker.enqueue(TASK_CLEAR_ITEMS, argsArray, callback);
		}
	}

	/**
	 * Removes one favorite; the result is the FavoriteInfo.WordInfo returned by
	 * NewWordStore.deleteInfo, not a success flag.
	 */
	public void removeFavorite(
		final int command,
		final Context context,
		final FavoriteInfo.WordInfo info,
		ResultCallback callback
	) {
		if (callback != null) {
			Object[] argsArray = { command, context, info };
			worker.enqueue(TASK_REMOVE_FAVORITE, argsArray, callback);
		}
	}

	/**
	 * Removes favorites matching word; the result is the boolean from NewWordStore.deleteByWord.
	 */
	public void removeFavoriteByWord(
		final int command,
		final Context context,
		final String word,
		ResultCallback callback
	) {
		if (callback != null) {
			Object[] argsArray = { command, context, word };
			worker.enqueue(TASK_REMOVE_FAVORITE_BY_WORD, argsArray, callback);
		}
	}

	/**
	 * Removes one book entry; the result is the Entity.FavoriteItem returned by
	 * BookDao.removeBookEntity.
	 */
	public void removeBookEntity(
		final int command,
		final Context context,
		final Entity.FavoriteItem entity,
		ResultCallback callback
	) {
		if (callback != null) {
			Object[] argsArray = { command, context, entity };
			worker.enqueue(TASK_REMOVE_BOOK_ENTITY, argsArray, callback);
		}
	}

	public void removeBooksByBookId(
		final int command,
		final Context context,
		final int bookId,
		ResultCallback callback
	) {
		if (callback != null) {
			// bookId is boxed to Integer here and unboxed in handleRemoveBooksByBookId.
			Object[] argsArray = { command, context, bookId };
			worker.enqueue(TASK_REMOVE_BOOKS_BY_BOOK_ID, argsArray, callback);
		}
	}

	/**
	 * Removes one saved word; the result is the WordDao.WordInfo returned by WordDao.deleteInfo.
	 */
	public void removeItem(
		final int command,
		final Context context,
		final WordDao.WordInfo wordInfo,
		ResultCallback callback
	) {
		if (callback != null) {
			Object[] argsArray = { command, context, wordInfo };
			worker.enqueue(TASK_REMOVE_ITEM, argsArray, callback);
		}
	}

	/**
	 * Inserts one word; the result is the boolean from WordDao.insert.
	 */
	public void addItem(
		final int command,
		final Context context,
		final WordDao.WordInfo wordInfo,
		ResultCallback callback
	) {
		if (callback != null) {
			Object[] argsArray = { command, context, wordInfo };
			worker.enqueue(TASK_ADD_ITEM, argsArray, callback);
		}
	}

	/**
	 * Enqueues even without a callback, passing command 0 and null in the callback slot, so
	 * handleAddItem still runs WordDao.insert and then calls sendResult with that null.
	 */
	public void addItemQuietly(
		final Context context,
		final WordDao.WordInfo wordInfo
	) {
		Object[] argsArray = { 0, context, wordInfo };
		worker.enqueue(TASK_ADD_ITEM, argsArray, null);
	}

	/**
	 * Inserts one favorite word; when NewWordStore.insert returns true, the worker also starts an
	 * upload of all favorites and books.
	 */
	public void addFavorite(
		final int command,
		final Context context,
		final FavoriteInfo.WordInfo favorite,
		ResultCallback callback
	) {
		if (callback != null) {
			Object[] argsArray = { command, context, favorite };
			worker.enqueue(TASK_ADD_FAVORITE, argsArray, callback);
		}
	}

	/**
	 * Inserts a list of favorites in one task; unlike addFavorite, a successful bulk insert starts
	 * no upload.
	 */
	public void addFavorites(
		final int command,
		final Context context,
		final List<FavoriteInfo.WordInfo> favorites,
		ResultCallback callback
	) {
		if (callback != null) {
			Object[] argsArray = { command, context, favorites };
			worker.enqueue(TASK_ADD_FAVORITES, argsArray, callback);
		}
	}

	/**
	 * Adds one book; when BookDao.addBook returns true, an upload of all favorites and books
	 * follows.
	 */
	public void addBook(
		final int command,
		final Context context,
		final FavoriteInfo.BookInfo book,
		ResultCallback callback
	) {
		if (callback != null) {
			Object[] argsArray = { command, context, book };
			worker.enqueue(TASK_ADD_BOOK, argsArray, callback);
		}
	}

	/**
	 * Adds a list of books in one task; unlike addBook, no upload follows.
	 */
	public void addBooks(
		final int command,
		final Context context,
		final List<FavoriteInfo.BookInfo> books,
		ResultCallback callback
	) {
		if (callback != null) {
			Object[] argsArray = { command, context, books };
			worker.enqueue(TASK_ADD_BOOKS, argsArray, callback);
		}
	}

	/**
	 * Looks up a favorite by word; the result is the FavoriteInfo.WordInfo from
	 * NewWordStore.findByWord.
	 */
	public void findFavoriteByWord(
		final int command,
		final Context context,
		final String word,
		ResultCallback callback
	) {
		if (callback != null) {
			Object[] argsArray = { command, context, word };
			worker.enqueue(TASK_FIND_FAVORITE_BY_WORD, argsArray, callback);
		}
	}

	public void findBook(
		final int command,
		final Context context,
		final int bookId,
		final int bookType,
		ResultCallback callback
	) {
		if (callback != null) {
			// The order bookId, then bookType must match handleFindBook's indexes 2 and 3.
			Object[] argsArray = { command, context, bookId, bookType };
			worker.enqueue(TASK_FIND_BOOK, argsArray, callback);
		}
	}

	/**
	 * Each handler reads task.arg1 back as the Object[] its public method packed, by the same
	 * positions: index 0 the command, 1 the Context, then the operation arguments. Changing the
	 * order in a public method without changing its handler breaks the casts there.
	 */
	class WorkHandler extends WorkerThread {
		public WorkHandler() {
			super("AsyncDictDatabase WorkHandler");
		}

		@Override
		protected void process(QueuedTask task) {
			// Every task code maps to exactly one handler; a code with no case goes to
			// DebugUtils.failWithCode and no store call is made.
			switch (task.what) {
			case TASK_LOAD_ITEM_LIST:
				handleLoadItemList(task);
				break;
			case TASK_LOAD_FAVORITE_LIST:
				handleLoadFavoriteList(task);
				break;
			case TASK_REMOVE_FAVORITE:
				handleRemoveFavorite(task);
				break;
			case TASK_REMOVE_FAVORITE_BY_WORD:
				handleRemoveFavoriteByWord(task);
				break;
			case TASK_CLEAR_FAVORITES:
				handleClearFavorites(task);
				break;
			case TASK_REMOVE_ITEM:
				handleRemoveItem(task);
				break;
			case TASK_CLEAR_ITEMS:
				handleClearItems(task);
				break;
			case TASK_ADD_ITEM:
				handleAddItem(task);
				break;
			case TASK_ADD_FAVORITE:
				handleAddFavorite(task);
				break;
			case TASK_FIND_FAVORITE_BY_WORD:
				handleFindFavoriteByWord(task);
				break;
			case TASK_LOAD_BOOK_LIST:
				handleLoadBookList(task);
				break;
			case TASK_FIND_BOOK:
				handleFindBook(task);
				break;
			case TASK_ADD_BOOK:
				handleAddBook(task);
				break;
			case TASK_REMOVE_BOOK_ENTITY:
				handleRemoveBookEntity(task);
				break;
			case TASK_REMOVE_BOOKS_BY_BOOK_ID:
				handleRemoveBooksByBookId(task);
				break;
			case TASK_ADD_FAVORITES:
				handleAddFavorites(task);
				break;
			case TASK_ADD_BOOKS:
				handleAddBooks(task);
				break;
			default:
				DebugUtils.failWithCode(task.what);
				break;
			}
		}

		private void handleLoadItemList(QueuedTask task) {
			Object[] argsArray = (Object[])task.arg1;
			// Index 0 was boxed from int when the array was built; the Integer cast unboxes it
			// back.
			int command = (Integer)argsArray[0];
			Context ctx = (Context)argsArray[1];

			List<WordDao.WordInfo> result = WordDao.getAllWords(ctx);
			// task.arg2 is passed along untouched with the command and the result.
			sendResult(command, task.arg2, result);
		}

		private void handleLoadFavoriteList(QueuedTask task) {
			Object[] argsArray = (Object[])task.arg1;
			int command = (Integer)argsArray[0];
			Context ctx = (Context)argsArray[1];

			List<FavoriteInfo.WordInfo> result = NewWordStore.getAll(ctx);
			sendResult(command, task.arg2, result);
		}

		private void handleClearFavorites(QueuedTask task) {
			Object[] argsArray = (Object[])task.arg1;
			int command = (Integer)argsArray[0];
			Context ctx = (Context)argsArray[1];

			boolean result = NewWordStore.deleteAll(ctx);
			sendResult(command, task.arg2, result);
		}

		private void handleRemoveFavorite(QueuedTask task) {
			Object[] argsArray = (Object[])task.arg1;
			int command = (Integer)argsArray[0];
			Context ctx = (Context)argsArray[1];
			FavoriteInfo.WordInfo info = (FavoriteInfo.WordInfo)argsArray[2];

			FavoriteInfo.WordInfo result = NewWordStore.deleteInfo(ctx, info);
			sendResult(command, task.arg2, result);
		}

		private void handleRemoveFavoriteByWord(QueuedTask task) {
			Object[] argsArray = (Object[])task.arg1;
			int command = (Integer)argsArray[0];
			Context ctx = (Context)argsArray[1];
			String word = (String)argsArray[2];

			boolean result = NewWordStore.deleteByWord(ctx, word);
			sendResult(command, task.arg2, result);
		}

		private void handleRemoveBookEntity(QueuedTask task) {
			Object[] argsArray = (Object[])task.arg1;
			int command = (Integer)argsArray[0];
			Context ctx = (Context)argsArray[1];
			Entity.FavoriteItem entity = (Entity.FavoriteItem)argsArray[2];

			Entity.FavoriteItem result = BookDao.removeBookEntity(ctx, entity);
			sendResult(command, task.arg2, result);
		}

		private void handleRemoveBooksByBookId(QueuedTask task) {
			Object[] argsArray = (Object[])task.arg1;
			int command = (Integer)argsArray[0];
			Context ctx = (Context)argsArray[1];
			int bookId = (Integer)argsArray[2];

			boolean result = BookDao.removeBooksByBookId(ctx, bookId);
			sendResult(command, task.arg2, result);
		}

		private void handleRemoveItem(QueuedTask task) {
			Object[] argsArray = (Object[])task.arg1;
			int command = (Integer)argsArray[0];
			Context ctx = (Context)argsArray[1];
			WordDao.WordInfo info = (WordDao.WordInfo)argsArray[2];

			WordDao.WordInfo result = WordDao.deleteInfo(ctx, info);
			sendResult(command, task.arg2, result);
		}

		private void handleClearItems(QueuedTask task) {
			Object[] argsArray = (Object[])task.arg1;
			int command = (Integer)argsArray[0];
			Context ctx = (Context)argsArray[1];

			boolean result = WordDao.clearWords(ctx);
			sendResult(command, task.arg2, result);
		}

		private void handleAddItem(QueuedTask task) {
			Object[] argsArray = (Object[])task.arg1;
			int command = (Integer)argsArray[0];
			Context ctx = (Context)argsArray[1];
			WordDao.WordInfo info = (WordDao.WordInfo)argsArray[2];

			boolean result = WordDao.insert(ctx, info);
			sendResult(command, task.arg2, result);
		}

		private void handleAddFavorite(QueuedTask task) {
			Object[] argsArray = (Object[])task.arg1;
			int command = (Integer)argsArray[0];
			Context ctx = (Context)argsArray[1];
			FavoriteInfo.WordInfo info = (FavoriteInfo.WordInfo)argsArray[2];

			boolean result = NewWordStore.insert(ctx, info);
			sendResult(command, task.arg2, result);
			// The upload is started only after a true insert and after sendResult has been called,
			// so the result is sent before the sync thread is created.
			if (result) {
				uploadFavoritesAsync(ctx);
			}
		}

		private void handleAddFavorites(QueuedTask task) {
			Object[] argsArray = (Object[])task.arg1;
			int command = (Integer)argsArray[0];
			Context ctx = (Context)argsArray[1];
			List<FavoriteInfo.WordInfo> favorites
				= (List<FavoriteInfo.WordInfo>)argsArray[2];

			boolean result = NewWordStore.insertAll(ctx, favorites);
			sendResult(command, task.arg2, result);
		}

		private void handleAddBook(QueuedTask task) {
			Object[] argsArray = (Object[])task.arg1;
			int command = (Integer)argsArray[0];
			Context ctx = (Context)argsArray[1];
			FavoriteInfo.BookInfo book = (FavoriteInfo.BookInfo)argsArray[2];

			boolean result = BookDao.addBook(ctx, book);
			sendResult(command, task.arg2, result);
			// Same rule as handleAddFavorite: upload only after a successful insert, and only
			// after sendResult.
			if (result) {
				uploadFavoritesAsync(ctx);
			}
		}

		private void handleAddBooks(QueuedTask task) {
			Object[] argsArray = (Object[])task.arg1;
			int command = (Integer)argsArray[0];
			Context ctx = (Context)argsArray[1];
			// Unchecked like the favorites list; elements are checked only when used as
			// FavoriteInfo.BookInfo.
			List<FavoriteInfo.BookInfo> books
				= (List<FavoriteInfo.BookInfo>)argsArray[2];

			boolean result = BookDao.addBooks(ctx, books);
			sendResult(command, task.arg2, result);
		}

		private void handleFindFavoriteByWord(QueuedTask task) {
			Object[] argsArray = (Object[])task.arg1;
			int command = (Integer)argsArray[0];
			Context ctx = (Context)argsArray[1];
			String word = (String)argsArray[2];

			FavoriteInfo.WordInfo result = NewWordStore.findByWord(ctx, word);
			sendResult(command, task.arg2, result);
		}

		private void handleFindBook(QueuedTask task) {
			Object[] argsArray = (Object[])task.arg1;
			int command = (Integer)argsArray[0];
			Context ctx = (Context)argsArray[1];
			// Indexes 2 and 3 hold bookId and bookType in the order findBook packed them.
			int bookId = (Integer)argsArray[2];
			int bookType = (Integer)argsArray[3];

			FavoriteInfo.BookInfo result
				= BookDao.findBook(ctx, bookId, bookType);
			sendResult(command, task.arg2, result);
		}

		private void handleLoadBookList(QueuedTask task) {
			Object[] argsArray = (Object[])task.arg1;
			int command = (Integer)argsArray[0];
			Context ctx = (Context)argsArray[1];

			ArrayList<FavoriteInfo.BookInfo> result
				= BookDao.getAllBooks(ctx);
			sendResult(command, task.arg2, result);
		}
		
		/**
		 * Each call creates and starts a new Thread instead of enqueuing on this worker, so the
		 * network upload runs beside later database tasks on the queue.
		 */
		private void uploadFavoritesAsync(Context context) {
            Thread thread = new Thread(new FavoriteSyncTask(this, context));
            thread.start();
        }
	}
}
