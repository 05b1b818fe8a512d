/*
 * Wraps one TextToSpeech engine and also listens to it for its startup result.
 */
package torleria.dailychinese.data;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speaks a lesson's text aloud in Chinese.
 */
public class TTS implements TextToSpeech.OnInitListener {

	private TextToSpeech tts;

	public TTS(Context context) {
		tts = new TextToSpeech(context, this);
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// Chinese is chosen only when the engine starts successfully.
			tts.setLanguage(Locale.CHINESE);
		}
	}

	public void TextToSpeech(String text) {
		// QUEUE_FLUSH drops whatever is still being spoken.
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}
}
