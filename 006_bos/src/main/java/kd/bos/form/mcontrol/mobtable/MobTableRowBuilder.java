/*
 * Builds the skeleton of one mobile table row. It holds the row index, a one-based sequence, two
 * null cells, one empty-string placeholder per column, then four empty maps. Index 2 with columns
 * a and b gives [2, 3, null, null, a:"", b:"", {}, {}, {}, {}], matching the positions that
 * MobTableModel publishes.
 */
package kd.bos.form.mcontrol.mobtable;

import java.util.HashMap;
import java.util.List;

import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;

public class MobTableRowBuilder {
    private MobTableRowBuilder() {

    }

    public static MobTableRowData buildTemplateRowData(final int rowIndex, final List<MobTableColumn> mobTableColumns) {
        MobTableRowData mobTableRowData = new MobTableRowData();
        mobTableRowData.setRowIndex(rowIndex);
        mobTableRowData.add(rowIndex);
        mobTableRowData.add(rowIndex + 1);
        mobTableRowData.add(null);
        mobTableRowData.add(null);
        for (int i = 0; i < mobTableColumns.size(); i++) {
            MobTableRowData.PlaceHolder placeHolder = new MobTableRowData.PlaceHolder();
            // Placeholder indexes are one-based column positions, which setValue(int, …) matches
            // against; they are not positions in the raw row.
            placeHolder.setIndex(i + 1);
            placeHolder.setKey(mobTableColumns.get(i).getFieldKey());
            placeHolder.setValue("");
            mobTableRowData.add(placeHolder);
        }
        mobTableRowData.add(new HashMap<>(0));
        mobTableRowData.add(new HashMap<>(0));
        mobTableRowData.add(new HashMap<>(0));
        mobTableRowData.add(new HashMap<>(0));
        return mobTableRowData;
    }
}
