// Stand-in for the platform's data model: converts between Java objects and structured values.
package swim.structure;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public abstract class Form<T> {

  public abstract Class<?> type();

  public abstract Item mold(T object);

  public abstract T cast(Item item);

  public static Form<String> forString() {
    return new Form<String>() {
      @Override
      public Class<?> type() {
        return String.class;
      }

      @Override
      public Item mold(String string) {
        return Text.from(string);
      }

      @Override
      public String cast(Item item) {
        return item.stringValue(null);
      }
    };
  }

  public static <K, V> Form<Map<K, V>> forMap(Form<K> keyForm, Form<V> valueForm) {
    return new Form<Map<K, V>>() {
      @Override
      public Class<?> type() {
        return Map.class;
      }

      @Override
      public Item mold(Map<K, V> map) {
        final Record record = Record.create(map.size());
        map.forEach((k, v) -> record.add(new Slot(keyForm.mold(k).toValue(), valueForm.mold(v).toValue())));
        return record;
      }

      @Override
      public Map<K, V> cast(Item item) {
        final Map<K, V> map = new HashMap<>();
        for (Item slot : items(item)) {
          map.put(keyForm.cast(slot.key()), valueForm.cast(slot.toValue()));
        }
        return map;
      }
    };
  }

  public static <E> Form<Set<E>> forSet(Form<E> elementForm) {
    return forCollection(Set.class, elementForm, LinkedHashSet::new);
  }

  public static <E> Form<List<E>> forList(Form<E> elementForm) {
    return forCollection(List.class, elementForm, ArrayList::new);
  }

  private static <E, C extends Collection<E>> Form<C> forCollection(Class<?> type, Form<E> elementForm,
                                                                    Supplier<C> create) {
    return new Form<C>() {
      @Override
      public Class<?> type() {
        return type;
      }

      @Override
      public Item mold(C collection) {
        final Record record = Record.create(collection.size());
        collection.forEach(e -> record.add(elementForm.mold(e)));
        return record;
      }

      @Override
      public C cast(Item item) {
        final C collection = create.get();
        for (Item element : items(item)) {
          collection.add(elementForm.cast(element));
        }
        return collection;
      }
    };
  }

  private static Iterable<Item> items(Item item) {
    return item instanceof Record ? (Record) item : List.of();
  }

  /**
   * Molds an object into a record tagged with its class's @Tag and a slot per non-null field;
   * casts such a record back through the no-arg constructor, anything else to null.
   */
  public static <T> Form<T> forClass(Class<T> type) {
    final String tag = type.getAnnotation(Tag.class).value();
    final List<Field> fields = new ArrayList<>();
    for (Field field : type.getDeclaredFields()) {
      if (!Modifier.isStatic(field.getModifiers())) {
        field.setAccessible(true);
        fields.add(field);
      }
    }
    return new Form<T>() {
      @Override
      public Class<?> type() {
        return type;
      }

      @Override
      public Item mold(T object) {
        final Record record = Record.create(fields.size() + 1).attr(tag);
        try {
          for (Field field : fields) {
            final Object value = field.get(object);
            if (value != null) {
              record.slot(field.getName(), value instanceof Value ? (Value) value
                  : value instanceof Number ? Num.from(((Number) value).doubleValue()) : Text.from(value.toString()));
            }
          }
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
        return record;
      }

      @Override
      public T cast(Item item) {
        if (!(item instanceof Record) || !tag.equals(((Record) item).tag())) {
          return null;
        }
        try {
          final Constructor<T> constructor = type.getDeclaredConstructor();
          constructor.setAccessible(true);
          final T object = constructor.newInstance();
          for (Field field : fields) {
            final Value value = item.get(field.getName());
            if (value.isDistinct()) {
              field.set(object, castField(field.getType(), value));
            }
          }
          return object;
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    };
  }

  private static Object castField(Class<?> type, Value value) {
    if (type == String.class) {
      return value.stringValue();
    } else if (type == long.class || type == Long.class) {
      return (long) value.doubleValue();
    } else if (type == int.class || type == Integer.class) {
      return (int) value.doubleValue();
    }
    return value;
  }
}
