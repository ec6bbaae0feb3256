/*
 * Accumulates clauses and their ? arguments in call order, and returns null for an empty selection
 * or an empty argument list.
 */
package lib.iptv.data.core.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a selection joined with AND, its arguments and a sort order for a provider query.
 */
public class QueryBuilder {

    private final StringBuilder selection = new StringBuilder();
    private final List<String> args = new ArrayList<>();
    private String sortOrder;

    public QueryBuilder add(String clause, String... values) {
        if (selection.length() != 0) {
            selection.append(" AND ");
        }
        // Parentheses keep an OR inside one clause from binding across the AND:
        // add("a=?","1").add("b=? OR c=?","2","3") gives (a=?) AND (b=? OR c=?) with the arguments
        // 1, 2, 3.
        selection.append('(').append(clause).append(')');
        args.addAll(Arrays.asList(values));
        return this;
    }

    public QueryBuilder setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }

    public String getSelection() {
        return selection.length() == 0 ? null : selection.toString();
    }

    public String[] getSelectionArgs() {
        return args.isEmpty() ? null : args.toArray(new String[0]);
    }

    public String getSortOrder() {
        return sortOrder;
    }
}
