/*
 * Holds the ObjectBox metadata for SearchItem, which the store reads through the EntityInfo
 * methods. It provides five property descriptors, the cursor factory and the id accessor.
 */
package ua.in.citybus.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class SearchItemEntityInfo implements EntityInfo<SearchItem> {
  public static final Class<SearchItem> entityClass = SearchItem.class;

  public static final CursorFactory<SearchItem> cursorFactory = new SearchItemCursor.SearchItemCursorFactory();

  static final SearchItemIdGetter idGetter = new SearchItemIdGetter();

  /**
   * Created before the properties because each Property constructor takes it; static fields
   * initialize in textual order.
   */
  public static final SearchItemEntityInfo instance = new SearchItemEntityInfo();

  public static final Property<SearchItem> __ID_PROPERTY = new Property<>(instance, 0, 1, long.class, "id", true, "id");

  public static final Property<SearchItem> address = new Property<>(instance, 1, 2, String.class, "address");

  /**
   * Position 2 carries property id 5, so ids do not follow position and must not be renumbered.
   */
  public static final Property<SearchItem> type = new Property<>(instance, 2, 5, byte.class, "type");

  public static final Property<SearchItem> lat = new Property<>(instance, 3, 3, double.class, "lat");

  public static final Property<SearchItem> lng = new Property<>(instance, 4, 4, double.class, "lng");

  @SuppressWarnings("unchecked")
  public static final Property<SearchItem>[] __ALL_PROPERTIES = new Property[]{
      __ID_PROPERTY,
      address,
      type,
      lat,
      lng
  };

  public static final Property<SearchItem> __ID_PROPERTY_OBJECTBOX = __ID_PROPERTY;

  @Override
  public Property<SearchItem>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public CursorFactory<SearchItem> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public Class<SearchItem> getEntityClass() {
    return entityClass;
  }

  @Override
  public String getEntityName() {
    return "SearchItem";
  }

  @Override
  public String getDbName() {
    return "SearchItem";
  }

  @Override
  public int getEntityId() {
    // Model id of this entity type, separate from the property ids.
    return 9;
  }

  @Override
  public Property<SearchItem> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<SearchItem> getIdGetter() {
    return idGetter;
  }

  /**
   * Supplies the primary key to ObjectBox through SearchItem.getId.
   */
  static final class SearchItemIdGetter implements IdGetter<SearchItem> {
    @Override
    public long getId(SearchItem object) {
      return object.getId();
    }
  }
}
