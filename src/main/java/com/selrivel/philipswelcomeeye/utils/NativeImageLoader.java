/*
 * Loads thumbnails for image and video files through two caches: a memory LruCache of an eighth of
 * the heap and a 10 MB DiskLruCache in the app's cache folder. A memory hit returns at once; a
 * miss pushes a LoadImageTask on a stack that a pooled background loop pops newest first. Each
 * task tries the disk cache, then decodes, posts the bitmap to its Handler for the caller's
 * callback, and stores it in both caches. A second queue tracks outstanding requests; once it
 * drains, isRun is cleared and the loop ends.
 */
package com.selrivel.philipswelcomeeye.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.selrivel.philipswelcomeeye.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeImageLoader {

	/**
	 * Static, but filled only by the constructor; sizes are counted in bytes, see sizeOf.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;
	private static NativeImageLoader mInstance;
	/**
	 * Unused; loading runs on ThreadPool instead.
	 */
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);
	/**
	 * Pending tasks in LIFO order, so the most recently requested image loads first. Stack methods
	 * lock on the stack itself, matching the synchronized block in the loop.
	 */
	private Stack<LoadImageTask> mImageQueue = new Stack<LoadImageTask>();
	/**
	 * Outstanding requests in arrival order; a task leaves only when the handler gets its
	 * MSG_REQUEST, and an empty queue stops the loop.
	 */
	private Queue<LoadImageTask> mRequestQueue = new LinkedList<LoadImageTask>();
	private Context context;
	private static final int DISK_CACHE_INDEX = 0;
	private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
	// 定义默认缓存的图片大小为 10M
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10;
	// 默认的图片压缩比
	private static final int COMPRESS_QUALITY = 98;
	// 消息类型
	private static final int MSG_REQUEST = 1;
	/**
	 * Sent by a finished task to its own handler with the bitmap, which may be null.
	 */
	private static final int MSG_lOAD_COMPLETED = 2;
	// 硬盘缓存对象
	private DiskLruCache mDiskCache;
	/**
	 * Set on the caller's thread, cleared on the handler's thread and read by the loop, hence
	 * volatile; true while a loop is meant to run.
	 */
	private volatile boolean isRun = false;

	private NativeImageLoader(Context context) {
		this.context = context;
		final int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// Example: a 256 MB heap gives a 32 MB cache, since sizeOf counts bytes.
		int cacheSize = maxMemory / 8;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// API 19 and up count the whole allocation, which can exceed the pixels in use;
				// older versions use row bytes times height.
				return (Build.VERSION.SDK_INT >= 19) ? value
						.getAllocationByteCount() : value.getRowBytes()
						* value.getHeight();
			}
		};
		initDiskCache(context);
	}

	public void initDiskCache(Context context) {
		File cacheDir = getDiskCacheDir(context, "fileManage");
		if (cacheDir != null) {
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			try {
				// Passing the app version code makes DiskLruCache drop its entries when the
				// version changes. If opening fails, mDiskCache stays null and every disk method
				// skips its work.
				mDiskCache = DiskLruCache.open(cacheDir,
						Utils.getAppVersionCode(context), 1, DISK_CACHE_SIZE);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static NativeImageLoader getInstance(Context context) {

		if (mInstance == null) {
			synchronized (NativeImageLoader.class) {
				if (mInstance == null) {
					mInstance = new NativeImageLoader(context);
				}
			}
		}

		return mInstance;
	}

	public Bitmap loadNativeImage(String path, NativeImageCallBack callBack) {
		// Type 0 with no target size, so the file decodes at full size.
		return this.loadNativeImage(0, path, null, callBack);

	}

	public void startBgThread() {

		ThreadPool.getInstance().getExecutorService()
				.execute(new Runnable() {

					@Override
					public void run() {
						// Polls every 50 ms while idle rather than blocking, and ends once isRun
						// turns false.
						while (isRun) {
							LoadImageTask task = null;
							// Checked and taken under the stack's lock: a loop that has not yet
							// seen isRun cleared may still run beside a newly started one.
							synchronized (mImageQueue) {
								if (mImageQueue.size() > 0) {
									task = mImageQueue.pop();
								}
							}
							if (task != null) {
								runTask(task);
								// Reads mHandler at this moment, so the request bookkeeping goes
								// to the handler of the latest loadNativeImage call.
								Message msg = mHandler.obtainMessage(
										MSG_REQUEST, task);
								mHandler.sendMessage(msg);
							} else {
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

						}

					}

				});

	}

	private void runTask(LoadImageTask task) {
		task.run();
	}

	Handler mHandler;

	/**
	 * Returns the bitmap at once on a memory hit. Otherwise it returns null and delivers the
	 * bitmap later through callBack on this thread's Looper.
	 */
	public Bitmap loadNativeImage(int type, final String path, Point point,
			final NativeImageCallBack callBack) {
		Bitmap bitmap = getBitmapFromMemCache(path);
		// Each call replaces mHandler. A task still reports completion on the handler stored with
		// it, so each callback gets its own result.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_REQUEST:
					LoadImageTask task = (LoadImageTask) msg.obj;
					mRequestQueue.remove(task);
					// While other requests are outstanding, re-posts the task to the current
					// mHandler so the check repeats on the handler thread until the queue drains;
					// then clears isRun, ending the loop, and drops such messages still queued.
					if (mRequestQueue.size() > 0) {
						mHandler.sendMessage(mHandler.obtainMessage(MSG_REQUEST,
								task));
					} else if (mRequestQueue.size() == 0) {
						isRun = false;
						mHandler.removeMessages(MSG_REQUEST);
					}
					break;
				case  MSG_lOAD_COMPLETED:
					// Delivers to the callback and path captured by this call, even when the
					// bitmap is null.
					callBack.onImageLoader((Bitmap) msg.obj, path);
					break;

				}

			
			}

		};

		if (bitmap == null) {

			LoadImageTask task = new LoadImageTask(path, type, mHandler, point);
			mImageQueue.push(task);
			mRequestQueue.add(task);
			if (!isRun) {
				isRun = true;
				startBgThread();
			}
		}

		return bitmap;
	}

	/**
	 * 同时将bitmap添加到内存缓存和硬盘缓存
	 * 
	 * @param key
	 * @param bitmap
	 */
	private void addBitmapToCache(String key, Bitmap bitmap) {
		// A failed decode gives null, so nothing is cached and the next request decodes again.
		if (key == null || bitmap == null) {
			return;
		}
		addBitmapToMemCache(key, bitmap);
		addBitmapToDiskCache(key, bitmap);
	}

	/**
	 * 将Bitmap添加到内存缓存
	 * 
	 * @param key
	 * @param bitmap
	 */
	public void addBitmapToMemCache(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}

	/**
	 * 将Bitmap添加到硬盘缓存
	 * 
	 * @param path
	 * @param bitmap
	 */
	public void addBitmapToDiskCache(String path, Bitmap bitmap) {
		if (mDiskCache != null) {
			String key = Utils.hashKeyForDisk(path);
			OutputStream out = null;
			try {
				DiskLruCache.Snapshot snapshot = mDiskCache.get(key);
				// Existing entries are never overwritten: a hit only closes its stream.
				if (snapshot == null) {
					DiskLruCache.Editor editor = mDiskCache.edit(key);
					// The editor is null while the same key is being edited elsewhere, and then
					// the write is skipped.
					if (editor != null) {
						out = editor.newOutputStream(DISK_CACHE_INDEX);
						bitmap.compress(COMPRESS_FORMAT, COMPRESS_QUALITY,
								out);
						editor.commit();
						out.flush();
						out.close();
						flush();
					}
				} else {
					snapshot.getInputStream(DISK_CACHE_INDEX).close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Recreates the cache folder in case it was removed; the failed entry is not
				// retried.
				File cacheDir = getDiskCacheDir(context, "fileManage");
				if (cacheDir != null) {
					if (!cacheDir.exists()) {
						cacheDir.mkdirs();
					}
				}

			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					} catch (IllegalStateException e) {
					}
				}
			}
		}
	}

	/**
	 * flush缓存
	 */
	public void flush() {
		if (mDiskCache != null) {
			try {
				mDiskCache.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从内存缓存中获取图片
	 * 
	 * @param key
	 * @return
	 */
	private Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * 解析一个File文件，并且设置缩放
	 * 
	 * @param path
	 * @param viewWidth
	 * @param viewHeight
	 * @return
	 */
	private Bitmap decodeThumbBitmapForFile(String path, int viewWidth,
			int viewHeight) {
		Bitmap bitmap;
		// A zero width or height means no target size, so the file decodes at full size.
		if (viewHeight == 0 || viewWidth == 0) {
			bitmap = BitmapFactory.decodeFile(path);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions into options; the second decodes pixels
			// with the sample size, in RGB_565 at two bytes per pixel with no alpha.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = computeScale(options, viewWidth, viewHeight);
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
		}
		return bitmap;
	}

	/**
	 * 解析一个Resource文件，并且设置缩放
	 * 
	 * @param id
	 * @param viewWidth
	 * @param viewHeight
	 * @return
	 */

	private Bitmap decodeThumbBitmapForResource(int id, int viewWidth,
			int viewHeight) {
		Bitmap bitmap;
		if (viewHeight == 0 || viewWidth == 0) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), id, options);
			options.inSampleSize = computeScale(options, viewWidth, viewHeight);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeResource(context.getResources(), id,
					options);
		}
		return bitmap;
	}

	/**
	 * 根据目标View的宽高计算图片的缩放比例
	 * 
	 * @param options
	 * @param viewWidth
	 * @param viewHeight
	 * @return
	 */
	private int computeScale(BitmapFactory.Options options, int viewWidth,
			int viewHeight) {
		int inSampleSize = 1;
		if (viewWidth == 0 || viewHeight == 0) {
			return inSampleSize;
		}
		int bitmapWidth = options.outWidth;
		int bitmapHeight = options.outHeight;
		// Uses the smaller of the two rounded ratios; e.g. 4000x3000 into 200x200 gives 20 and 15,
		// so 15, about 266x200. An image no larger than the view on both sides keeps 1.
		if (bitmapWidth > viewWidth || bitmapHeight > viewHeight) {
			int widthScale = Math.round((float) bitmapWidth / (float) viewWidth);
			int heightScale = Math.round((float) bitmapHeight
					/ (float) viewHeight);
			inSampleSize = widthScale < heightScale ? widthScale : heightScale;
		}
		return inSampleSize;

	}

	public static File getDiskCacheDir(Context context, String uniqueName) {

		final String cachePath = context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * 根据路径从硬盘缓存中获取图片
	 * 
	 * @param path
	 * @return
	 */
	public final Bitmap getBitmapFromDiskCache(String path) {
		Bitmap bitmap = null;
		if (path == null) {
			return bitmap;
		}
		String key = Utils.hashKeyForDisk(path);
		if (mDiskCache != null) {
			FileInputStream inputStream = null;
			DiskLruCache.Snapshot snapshot;
			try {
				snapshot = mDiskCache.get(key);
				if (snapshot != null) {
					inputStream = (FileInputStream) snapshot
							.getInputStream(DISK_CACHE_INDEX);
					FileDescriptor fileDescriptor = inputStream.getFD();
					if (fileDescriptor != null) {
						bitmap = BitmapFactory
								.decodeFileDescriptor(fileDescriptor);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				// Out of memory yields null after a GC request instead of ending the loop.
				System.gc();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}

	public interface NativeImageCallBack {

		public void onImageLoader(Bitmap bitmap, String path);
	}

	public class LoadImageTask implements Runnable {
		String path;
		int type;
		Handler handler;
		Point point;

		public LoadImageTask(String path, int type, Handler handler, Point point) {
			this.path = path;
			this.type = type;
			this.handler = handler;
			this.point = point;
		}

		@Override
		public void run() {
			
			// Disk hits still pass through addBitmapToCache below, which puts them in memory; the
			// disk write is skipped because the entry exists.
			Bitmap bitmap = getBitmapFromDiskCache(path);
			if(bitmap==null){
			// Type 0 decodes an image file; type 1 takes a video thumbnail and falls back to a
			// placeholder drawable; any other type leaves null.
			if (type == 0) {
				  bitmap = decodeThumbBitmapForFile(path, point == null ? 0
						: point.x, point == null ? 0 : point.y);
				
			} else if (type == 1) {
				bitmap = Utils.getVideoThumbnail(path);
				if(bitmap==null){
					bitmap = decodeThumbBitmapForResource(R.drawable.friends_sends_pictures_no, point == null ? 0
							: point.x, point == null ? 0 : point.y);
				}
			}
			}

			// The bitmap is posted before caching, so the callback can run before the caches hold
			// it.
			Message msg = handler.obtainMessage();
			msg.obj = bitmap;
			msg.what = MSG_lOAD_COMPLETED;
			handler.sendMessage(msg);
			addBitmapToCache(path, bitmap);
		}
	}
}
