package cn.ralrotra.client155051;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AdapterView;

import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, not a test: starts the server stand-in, launches main under Robolectric (its
 * host) as the launcher would, waits for the home screen, prints what it shows and saves a picture
 * of it to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		main home = launch();
		System.out.println("title: " + home.getTitle());
		if (dialog() != null) System.out.println("dialog: " + message(dialog()));
		AdapterView<?> channels = home.gridview.getVisibility() == View.VISIBLE ? home.gridview : home.listview;
		for (int i = 0; i < channels.getCount(); i++) System.out.println("channel: " + ((Map<?, ?>) channels.getItemAtPosition(i)).get("ItemText"));
		for (int i = 0; i < home.bottomgrid.getCount(); i++) System.out.println("bottom bar: " + ((Map<?, ?>) home.bottomgrid.getItemAtPosition(i)).get("ItemText"));
		View screen = home.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/home.png");
	}
}
