// Stand-in for the host platform's common filter column: a filter column with the default value it opens with.
package kd.bos.filter;

public class CommonFilterColumn extends FilterColumn {
    public CommonFilterColumn(String fieldName) {
        super(fieldName);
    }
}
