package torleria.dailychinese.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches an image off the UI thread and sets it on its view. A URL that cannot be fetched leaves
 * the view as it is.
 */
public class ImageLoader {

	private Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					handler.post(new Runnable() {

						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					Log.d("ImageLoader", "fail: " + url + " " + e);
				}
			}
		}).start();
	}
}
