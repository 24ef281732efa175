package com.Priverel.GiftMarkeyNew.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small image loader for the banner: loads pictures from the net or from files on a pool of
 * threads, taking waiting requests first-in-first-out or newest first, and shows each in its view
 * on the main thread.
 */
public class ImageLoader {
	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader mInstance;

	private ExecutorService mThreadPool;
	private Type mType;
	private LinkedList<Runnable> mTasks = new LinkedList<Runnable>();
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, Type type) {
		mThreadPool = Executors.newFixedThreadPool(threadCount);
		mType = type;
	}

	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			mInstance = new ImageLoader(threadCount, type);
		}
		return mInstance;
	}

	/** 加载图片：isFromNet 为 true 时 url 是网址，否则是本地文件路径 */
	public void loadImage(final String url, final ImageView imageView, final boolean isFromNet) {
		imageView.setTag(url);
		synchronized (mTasks) {
			mTasks.add(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = isFromNet ? download(url) : BitmapFactory.decodeFile(url);
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							// 视图已换了图片地址时不再显示
							if (bitmap != null && url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			});
		}
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable task;
				synchronized (mTasks) {
					task = mType == Type.FIFO ? mTasks.removeFirst() : mTasks.removeLast();
				}
				task.run();
			}
		});
	}

	private static Bitmap download(String url) {
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
