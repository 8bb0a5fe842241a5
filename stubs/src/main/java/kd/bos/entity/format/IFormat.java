// Stand-in for the platform's IFormat: builds the java.text.Format of one format kind from a user's formats.
package kd.bos.entity.format;

import java.text.Format;

public interface IFormat {

	Format getFormat(FormatObject formatObject);
}
