/*
 * Deletes one resource file on a background thread and reports the start and the end by broadcast,
 * carrying the file type and, at the end, the deletion result. A shared synchronized list holds
 * the paths being deleted, so other code can call isDeleting while the thread runs. A path is
 * added before the start broadcast and removed only after the finish broadcast.
 */
package com.kk.dict.download;

import android.content.Context;
import android.content.Intent;

import com.kk.dict.utils.AppHelper;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 删除资源文件的独立线程，该线程用于异步删除资源文件
 */

public class DeleteThread extends Thread {
    
    private static List<String> PENDING_DELETES;    // 正在执行删除操作的文件列表
    
    private Context context;    // 上下文对象
    private String path;        // 要删除的文件的路径
    private int type;           // 文件的类型
    
    /**
     * 构造函数
     * 
     * @param context 上下文对象
     * @param path 文件的绝对路径
     * @param type 文件的类型
     */
    public DeleteThread(Context context, String path, int type) {
        this.context = context;
        this.path = path;
        this.type = type;
    }
    
    /**
     * 线程启动点，执行删除操作
     */
    @Override
    public void run() {
        super.run();
        // Added before the start broadcast so that a receiver calling isDeleting on the start
        // event already sees this path as pending.
        PENDING_DELETES.add(path);      // 将待删除的文件添加到正在等待删除的文件列表
        sendStartBroadcast();
        File file = new File(path);
        boolean success = AppHelper.deleteFile(file);   // 执行文件删除操作
        sendFinishBroadcast(success);
        // Removing by value drops only one occurrence, so if two threads delete the same path it
        // stays listed until both have finished.
        PENDING_DELETES.remove(path);   // 从正在等待删除的文件列表中删除文件
    }
    
    /**
     * 判断指定的文件是否正在执行删除操作
     * 
     * @param path 文件的绝对路径
     * @return 若指定文件正在执行删除操作，返回true，否则返回false
     */
    public static boolean isDeleting(String path) {
        return PENDING_DELETES.contains(path);
    }
    
    /**
     * 发送删除文件开始的广播事件
     */
    private void sendStartBroadcast() {
        Intent intent = new Intent("com.kk.dict.cidian.action.broadcast_delete_start");
        intent.putExtra("param_delete_type", type);
        context.sendBroadcast(intent);
    }
    
    /**
     * 发送删除文件结束的广播事件
     * 
     * @param success 删除结果，成功为true，失败为false
     */
    private void sendFinishBroadcast(boolean success) {
        Intent intent = new Intent("com.kk.dict.cidian.action.broadcast_delete_finished");
        intent.putExtra("param_delete_type", type);
        intent.putExtra("param_delete_result", success);
        context.sendBroadcast(intent);
    }
    
    /* 静态代码块，对静态变量进行初始化 */
    static {
        PENDING_DELETES = Collections.synchronizedList(new LinkedList<String>());   // 正在等待删除的文件列表，线程安全，同步锁
    }
    
}
