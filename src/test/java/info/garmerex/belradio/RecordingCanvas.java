package info.garmerex.belradio;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/** A canvas that keeps the texts, turns and paths drawn on it. */
class RecordingCanvas extends Canvas {
	final List<String> texts = new ArrayList<String>();
	final List<Float> turns = new ArrayList<Float>();
	int paths;

	@Override
	public void drawText(String text, float x, float y, Paint paint) {
		texts.add(text);
	}

	@Override
	public void rotate(float degrees) {
		turns.add(degrees);
	}

	@Override
	public void drawPath(Path path, Paint paint) {
		paths++;
	}
}
