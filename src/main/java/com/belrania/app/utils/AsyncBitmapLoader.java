/*
 * Loads the stored picture of a user or device. Pictures lie in Constant.imageFilePath, one file
 * per id, named <id>_<suffix>.jpg. loadBitmap returns a picture this loader already holds; else it
 * returns null, reads the file on a worker thread and hands the picture to the callback on the main
 * thread, but only while the ImageView still shows that id (list rows are reused).
 */
package com.belrania.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.belrania.app.Constant;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncBitmapLoader {

	private static final ExecutorService worker = Executors.newSingleThreadExecutor();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Pictures read by this loader, by id; each screen has its own loader. */
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public interface ImageCallBack {
		void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	public Bitmap loadBitmap(final ImageView imageView, final String id,
			final ImageCallBack callBack) {
		imageView.setTag(id);
		if (cache.containsKey(id)) {
			return cache.get(id);
		}
		worker.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = read(id);
				mainHandler.post(new Runnable() {
					public void run() {
						cache.put(id, bitmap);
						if (bitmap != null && id.equals(imageView.getTag())) {
							callBack.imageLoad(imageView, bitmap);
						}
					}
				});
			}
		});
		return null;
	}

	private static Bitmap read(String id) {
		File[] files = new File(Constant.imageFilePath).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().startsWith(id + "_")) {
					return BitmapFactory.decodeFile(file.getAbsolutePath());
				}
			}
		}
		return null;
	}
}
