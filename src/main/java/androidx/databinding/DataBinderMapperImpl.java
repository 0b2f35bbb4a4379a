package androidx.databinding;

/**
 * What the data-binding compiler would generate for the app: DataBindingUtil creates this class
 * and asks each module's mapper for the binding of a layout.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // Each module's mapper is added so that module's layouts can be found by layout id.
        addMapper(new com.fenretix.sdk.wepay.DataBinderMapperImpl());
        addMapper(new com.welmebex.wepay.DataBinderMapperImpl());
    }
}
