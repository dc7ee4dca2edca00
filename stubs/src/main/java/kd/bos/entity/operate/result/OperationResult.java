/* Stand-in for the host platform's operation result: the primary keys done and the errors met. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<String> getAllErrorOrValidateInfo() {
        return errors;
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public String getMessage() {
        return String.join("; ", errors);
    }
}
