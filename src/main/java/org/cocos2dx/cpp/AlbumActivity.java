package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick an image from the gallery and copies it to a file that the game can read.
 * Returns RESULT_OK with the extras "imageUrl" (that file's path) and "type"; when nothing is
 * picked, a canceled result that still carries "type".
 */
public class AlbumActivity extends Activity {
	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation: after a recreation the picker is already open, and its result
		// still arrives here.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent result = new Intent();
		// "type" goes back unchanged on every result, picked or not, so the caller can match the
		// result to its request.
		result.putExtra("type", getIntent().getIntExtra("type", 0));
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// This is always the same file, so each pick overwrites the previous one.
			File image = new File(getFilesDir(), "album_image");
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(image);
				byte[] buffer = new byte[8192];
				int n;
				// Ends at end of stream, when read returns -1.
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
				out.close();
				in.close();
				result.putExtra("imageUrl", image.getPath());
				setResult(RESULT_OK, result);
			} catch (IOException e) {
				Log.e("AlbumActivity", "copy of the picked image failed", e);
				// A failed copy is reported like no pick, with no "imageUrl".
				setResult(RESULT_CANCELED, result);
			}
		} else {
			setResult(RESULT_CANCELED, result);
		}
		finish();
	}
}
