/*
 * Holds the ObjectBox metadata for the Route entity, which the store reads through the EntityInfo
 * methods. It provides one Property descriptor per stored field, the cursor factory and the id
 * accessor. Each Property receives this class's singleton, its position in __ALL_PROPERTIES, its
 * model property id, its Java type and its stored name.
 */
package ua.in.citybus.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class RouteEntityInfo implements EntityInfo<Route> {
  public static final Class<Route> entityClass = Route.class;

  public static final CursorFactory<Route> cursorFactory = new RouteCursor.RouteCursorFactory();

  static final RouteIdGetter idGetter = new RouteIdGetter();

  /**
   * The instance is created before any Property below because each Property takes it in its
   * constructor. Static fields initialize in textual order, so moving this line later would hand
   * them null.
   */
  public static final RouteEntityInfo instance = new RouteEntityInfo();

  /**
   * The id property is flagged as the key, and the trailing "id" is its database name.
   */
  public static final Property<Route> __ID_PROPERTY = new Property<>(instance, 0, 1, long.class, "id", true, "id");

  public static final Property<Route> trackerId = new Property<>(instance, 1, 2, int.class, "trackerId");

  public static final Property<Route> type = new Property<>(instance, 2, 3, int.class, "type");

  public static final Property<Route> name = new Property<>(instance, 3, 4, String.class, "name");

  public static final Property<Route> nameNumeric = new Property<>(instance, 4, 5, int.class, "nameNumeric");

  public static final Property<Route> price = new Property<>(instance, 5, 6, float.class, "price");

  /**
   * Property ids do not follow position: priceMin sits at position 6 with id 22. The ids must be
   * kept as they are, not renumbered by order.
   */
  public static final Property<Route> priceMin = new Property<>(instance, 6, 22, float.class, "priceMin");

  public static final Property<Route> intervalMin = new Property<>(instance, 7, 7, int.class, "intervalMin");

  public static final Property<Route> intervalMax = new Property<>(instance, 8, 8, int.class, "intervalMax");

  public static final Property<Route> midpoint = new Property<>(instance, 9, 17, int.class, "midpoint");

  public static final Property<Route> points = new Property<>(instance, 10, 9, String.class, "points");

  public static final Property<Route> stopsForward = new Property<>(instance, 11, 10, String.class, "stopsForward");

  public static final Property<Route> stopsBackward = new Property<>(instance, 12, 11, String.class, "stopsBackward");

  public static final Property<Route> lengthForward = new Property<>(instance, 13, 12, float.class, "lengthForward");

  public static final Property<Route> lengthBackward = new Property<>(instance, 14, 13, float.class, "lengthBackward");

  /**
   * Several constant names differ from the stored names they carry, such as schedule stored as
   * workStart and route as workEnd. The string, not the constant name, is what ObjectBox receives.
   */
  public static final Property<Route> schedule = new Property<>(instance, 15, 14, String.class, "workStart");

  public static final Property<Route> route = new Property<>(instance, 16, 15, String.class, "workEnd");

  public static final Property<Route> carrier = new Property<>(instance, 17, 16, String.class, "description");

  public static final Property<Route> speed = new Property<>(instance, 18, 18, float.class, "avgSpeed");

  public static final Property<Route> disabled = new Property<>(instance, 19, 21, int.class, "disabled");

  public static final Property<Route> info = new Property<>(instance, 20, 19, String.class, "note");

  public static final Property<Route> area = new Property<>(instance, 21, 23, String.class, "zone");

  /**
   * Entries must appear in the order of the positions given in each Property.
   */
  @SuppressWarnings("unchecked")
  public static final Property<Route>[] __ALL_PROPERTIES = new Property[]{
      __ID_PROPERTY,
      trackerId,
      type,
      name,
      nameNumeric,
      price,
      priceMin,
      intervalMin,
      intervalMax,
      midpoint,
      points,
      stopsForward,
      stopsBackward,
      lengthForward,
      lengthBackward,
      schedule,
      route,
      carrier,
      speed,
      disabled,
      info,
      area
  };

  public static final Property<Route> __ID_PROPERTY_OBJECTBOX = __ID_PROPERTY;

  @Override
  public Property<Route>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public CursorFactory<Route> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public Class<Route> getEntityClass() {
    return entityClass;
  }

  @Override
  public String getEntityName() {
    return "Route";
  }

  @Override
  public String getDbName() {
    return "Route";
  }

  @Override
  public int getEntityId() {
    // Model id of this entity type, separate from the property ids.
    return 3;
  }

  @Override
  public Property<Route> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<Route> getIdGetter() {
    return idGetter;
  }

  /**
   * Supplies the primary key to ObjectBox through Route.getId.
   */
  static final class RouteIdGetter implements IdGetter<Route> {
    @Override
    public long getId(Route object) {
      return object.getId();
    }
  }
}
