package android.databinding;

/**
 * The app's merged mapper, created by DataBindingUtil: it adds this module's mapper, whose
 * dependencies the base class collects.
 */
class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.talvovio.DataBinderMapperImpl());
  }
}
