// Stand-in for the platform's IUseRegion: marks a field whose display follows the user's region (date, number formats).
package kd.bos.entity.format;

public interface IUseRegion {
}
