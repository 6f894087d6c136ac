/*
 * Holds the ObjectBox metadata for Stop, which the store reads through the EntityInfo methods. It
 * provides eight property descriptors, the cursor factory and the id accessor.
 */
package ua.in.citybus.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class StopEntityInfo implements EntityInfo<Stop> {
  public static final Class<Stop> entityClass = Stop.class;

  public static final CursorFactory<Stop> cursorFactory = new StopCursor.StopCursorFactory();

  static final StopIdGetter idGetter = new StopIdGetter();

  /**
   * Created before the properties because each Property constructor takes it; static fields
   * initialize in textual order.
   */
  public static final StopEntityInfo instance = new StopEntityInfo();

  public static final Property<Stop> __ID_PROPERTY = new Property<>(instance, 0, 1, long.class, "id", true, "id");

  public static final Property<Stop> trackerId = new Property<>(instance, 1, 2, String.class, "trackerId");

  public static final Property<Stop> name = new Property<>(instance, 2, 3, String.class, "name");

  /**
   * Position 3 carries property id 8, so ids do not follow position and must not be renumbered.
   */
  public static final Property<Stop> alt = new Property<>(instance, 3, 8, String.class, "alt");

  /**
   * Coordinates are declared as float here, unlike the double coordinates of SearchItem.
   */
  public static final Property<Stop> lat = new Property<>(instance, 4, 4, float.class, "lat");

  public static final Property<Stop> lng = new Property<>(instance, 5, 5, float.class, "lng");

  public static final Property<Stop> routes = new Property<>(instance, 6, 6, String.class, "routes");

  public static final Property<Stop> dir = new Property<>(instance, 7, 7, int.class, "dir");

  @SuppressWarnings("unchecked")
  public static final Property<Stop>[] __ALL_PROPERTIES = new Property[]{
      __ID_PROPERTY,
      trackerId,
      name,
      alt,
      lat,
      lng,
      routes,
      dir
  };

  public static final Property<Stop> __ID_PROPERTY_OBJECTBOX = __ID_PROPERTY;

  @Override
  public Property<Stop>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public CursorFactory<Stop> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public Class<Stop> getEntityClass() {
    return entityClass;
  }

  @Override
  public String getEntityName() {
    return "Stop";
  }

  @Override
  public String getDbName() {
    return "Stop";
  }

  @Override
  public int getEntityId() {
    // Model id of this entity type, separate from the property ids.
    return 2;
  }

  @Override
  public Property<Stop> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<Stop> getIdGetter() {
    return idGetter;
  }

  /**
   * Supplies the primary key to ObjectBox through Stop.getId.
   */
  static final class StopIdGetter implements IdGetter<Stop> {
    @Override
    public long getId(Stop object) {
      return object.getId();
    }
  }
}
