// Stand-in for the host framework (not the host's code): a column's data type as a snapshot
// reads it.
package liquibase.structure.core;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DataType {

    private String typeName;
    private Integer dataTypeId;
    private Integer columnSize;
    private Integer decimalDigits;
    private Integer radix;
    private Integer characterOctetLength;

    public DataType() {
    }

    public DataType(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String toString() {
        if (columnSize == null) {
            return typeName;
        }
        return typeName + "(" + columnSize + (decimalDigits == null ? "" : "," + decimalDigits) + ")";
    }
}
