package kd.bos.form.plugin.open.utils.pdf;

import java.io.IOException;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * The text pieces of the API documents: a paragraph in the documents' font, with its size, style,
 * alignment and spacing. The font is the TrueType file that the setting "openapi.pdf.font" names
 * (one that holds the Chinese glyphs the documents print); without it, Helvetica.
 */
public class PdfFontUtils {

	private static final Log log = LogFactory.getLog(PdfFontUtils.class);

	private static final String FONT_SETTING = "openapi.pdf.font";

	private static BaseFont baseFont;

	private PdfFontUtils() {
	}

	public static Paragraph getFont(String text, float size, int style, int alignment, float spacingBefore,
			float spacingAfter) {
		Paragraph paragraph = new Paragraph(text == null ? "" : text, new Font(getBaseFont(), size, style));
		paragraph.setAlignment(alignment);
		paragraph.setSpacingBefore(spacingBefore);
		paragraph.setSpacingAfter(spacingAfter);
		return paragraph;
	}

	private static synchronized BaseFont getBaseFont() {
		if (baseFont == null) {
			String fontPath = System.getProperty(FONT_SETTING);
			try {
				if (StringUtils.isNotBlank(fontPath)) {
					baseFont = BaseFont.createFont(fontPath, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
				} else {
					baseFont = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED);
				}
			} catch (DocumentException | IOException e) {
				throw new IllegalStateException("Can not load the PDF font " + fontPath, e);
			}
		}
		return baseFont;
	}
}
