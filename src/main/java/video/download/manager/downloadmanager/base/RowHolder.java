package video.download.manager.downloadmanager.base;

import java.io.Serializable;
import java.util.LinkedList;

/**
 *
 * RowHolder holds either a single DataRow or a LinkedList of DataRow objects.
 * @see DataRow
  */
public class RowHolder implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * single row
     */
    private DataRow rowObject;
    /**
     * multiple rows
     */
    private LinkedList<DataRow> rows;

    /**
     *
     * if there is a row to hold.
     * @param rowObject
     */
    public RowHolder(DataRow rowObject) {
        setRowObject(rowObject);
    }

    /**
     *
     * if there is multiple rows model
     * @param rows
     */
    public RowHolder(LinkedList<DataRow> rows) {
        setRows(rows);
    }

    public DataRow getRowObject() {
        return rowObject;
    }

    /**
     * Both fields may be set independently; nothing keeps only one of them non-null.
     */
    public void setRowObject(DataRow rowObj) {
        this.rowObject = rowObj;
    }

    public LinkedList<DataRow> getRows() {
        return rows;
    }

    public void setRows(LinkedList<DataRow> rows) {
        this.rows = rows;
    }
}
