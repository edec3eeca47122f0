/*
 * A drawing screen: a DrawingView fills the layout and three buttons act on it. Cancel clears the
 * canvas and closes the screen, clear only wipes the canvas, and save renders the view through its
 * drawing cache into the device's MediaStore images. Save then reports the outcome in a toast and
 * closes either way. The options menu is inflated, but its one handled item does nothing beyond
 * reporting itself handled.
 */
package cz.melderio.cvut.testit;

import android.app.Activity;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import java.util.UUID;

public class DrawingActivity extends Activity {

	private DrawingView drawView;
	private Button cancel;
	private Button clear;
	private Button save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_instance_drawing);

		drawView = (DrawingView) findViewById(R.id.canvas);

		cancel = (Button) findViewById(R.id.cancel_drawing);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				drawView.clear();
				DrawingActivity.this.finish();

			}
		});

		clear = (Button) findViewById(R.id.clear_drawing);
		clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				drawView.clear();
			}
		});

		save = (Button) findViewById(R.id.save_drawing);
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getDrawingCache only builds a bitmap while the cache is enabled, so this must
				// come first; the cache is destroyed again after the insert has used the bitmap.
				drawView.setDrawingCacheEnabled(true);
				// insertImage returns the new entry's URI string, or null when the insert fails; a
				// random UUID gives each saved drawing its own title.
				String imgSaved = MediaStore.Images.Media.insertImage(
						getContentResolver(), drawView.getDrawingCache(),
						UUID.randomUUID().toString() + ".png", "drawing");
				if (imgSaved != null) {
					alert("Drawing saved to Gallery!");
				} else {
					alert("Oops! Image could not be saved.");
				}
				drawView.destroyDrawingCache();
				DrawingActivity.this.finish();
			}
		});
	}

	public void alert(String message) {
		Toast toast = Toast.makeText(getApplicationContext(), message,
				Toast.LENGTH_SHORT);
		// The toast uses the application context, so it still shows after the save handler
		// finishes this activity.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.drawing, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
