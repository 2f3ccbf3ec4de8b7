package com.selredor.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class IntentUtils
{
	/**
	 * Shares an image file through the system chooser. The file lies in the app's private cache, so
	 * it is first copied into the media store, whose content uri other apps may read.
	 */
	public static void shareImg( Activity activity, File file )
	{
		String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
				BitmapFactory.decodeFile(file.getAbsolutePath()), file.getName(), null);
		if (uri == null)
		{
			L.e("shareImg: image not stored " + file.getAbsolutePath());
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}
