/*
 * A plain holder filled through setters and read by package code through its package-private
 * fields. Nothing is checked or copied, so a null field or a later change to a passed array
 * reaches the query as it is.
 */
package com.tencent.ysdk.shell.framework.database;

/** What BaseDBHelper.queryInfo selects; an unset field means all columns, no where, order or limit. */
public class DBQueryParams {
    String table;
    String[] columns;
    String selection;
    String[] selectionArgs;
    String orderBy;
    /**
     * Text rather than a number, so it can carry what a LIMIT clause takes.
     */
    String limit;

    public void setTable(String table) {
        this.table = table;
    }

    public void setColumns(String[] columns) {
        this.columns = columns;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public void setSelectionArgs(String[] selectionArgs) {
        this.selectionArgs = selectionArgs;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }
}
