/*
 * Immutable record of one entry: a date key, a title, speech text and an image string, as stored
 * in the database rows.
 */
package torleria.dailychinese.data;

public class Data {

	private String date;
	private String title;
	private String image;
	private String tts;

	/**
	 * Arguments come in the order date, title, tts, image, which matches the table's column order
	 * rather than the field order.
	 */
	public Data(String date, String title, String tts, String image) {
		this.date = date;
		this.title = title;
		this.image = image;
		this.tts = tts;
	}

	public String getDate() {
		return date;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getTTS() {
		return tts;
	}

}
