package kd.bos.newdevportal.home;

/**
 * One card of a home board: a title, a text, the link a click opens and an image path.
 */
public class BoardCardData {

	private String title;

	private String content;

	private String link;

	private String image;

	public BoardCardData(String content, String link) {
		this.content = content;
		this.link = link;
	}

	public BoardCardData(String title, String content, String link, String image) {
		this.title = title;
		this.content = content;
		this.link = link;
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getLink() {
		return link;
	}

	public String getImage() {
		return image;
	}
}
