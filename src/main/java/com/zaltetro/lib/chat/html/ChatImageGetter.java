package com.zaltetro.lib.chat.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.utils.KFFileUtils;
import com.zaltetro.lib.utils.KFImageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Images of an html message ({@code <img src='...'/>}). A local file is shown as a thumbnail of
 * at most 200 x 200. A web address is fetched once into the image folder, off the main thread;
 * until it is there an empty box of that size stands in its place, then the picture.
 */
public class ChatImageGetter implements Html.ImageGetter {

	/** web addresses being fetched, with the boxes (and their text views) that wait for each */
	private static final Map<String, Map<LevelListDrawable, TextView>> fetching = new HashMap<String, Map<LevelListDrawable, TextView>>();

	private Context context;
	private TextView textView;

	public ChatImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		boolean web = source.startsWith("http://") || source.startsWith("https://");
		String path = web ? KFFileUtils.getImageWritePath(Integer.toHexString(source.hashCode())
				+ "_" + source.substring(source.lastIndexOf('/') + 1)) : source;
		Bitmap bitmap = web && !new File(path).exists() ? null : KFImageUtils.loadImgThumbnail(path, 200, 200);
		if (bitmap != null) {
			Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
			drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			return drawable;
		}
		LevelListDrawable drawable = new LevelListDrawable();
		drawable.addLevel(0, 0, new ColorDrawable(0xffdddddd));
		drawable.setBounds(0, 0, 200, 200);
		if (web) {
			Map<LevelListDrawable, TextView> waiting = fetching.get(source);
			if (waiting == null) {
				waiting = new HashMap<LevelListDrawable, TextView>();
				fetching.put(source, waiting);
				new FetchTask(source, path).execute();
			}
			waiting.put(drawable, textView);
		}
		return drawable;
	}

	/**
	 * Fetches the picture into its file, then (on the main thread) puts it into every box waiting
	 * for it.
	 */
	private class FetchTask extends AsyncTask<Void, Void, Void> {

		private String source;
		private String path;

		FetchTask(String source, String path) {
			this.source = source;
			this.path = path;
		}

		@Override
		protected Void doInBackground(Void... params) {
			File part = new File(path + ".part");
			KFMainService.download(source, part.getPath());
			part.renameTo(new File(path));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Map<LevelListDrawable, TextView> waiting = fetching.remove(source);
			Bitmap bitmap = KFImageUtils.loadImgThumbnail(path, 200, 200);
			if (bitmap == null) {
				return;
			}
			for (Map.Entry<LevelListDrawable, TextView> entry : waiting.entrySet()) {
				LevelListDrawable drawable = entry.getKey();
				drawable.addLevel(1, 1, new BitmapDrawable(context.getResources(), bitmap));
				drawable.setLevel(1);
				drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				// lays the text out again around the picture's size
				entry.getValue().setText(entry.getValue().getText());
			}
		}
	}
}
