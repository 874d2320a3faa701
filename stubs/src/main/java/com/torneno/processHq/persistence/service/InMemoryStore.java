// Stands in for the platform's persistence: keeps objects in memory under the ids it gives them (1, 2, 3...).
package com.torneno.processHq.persistence.service;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class InMemoryStore<T> {
  private final Map<Long, T> objects = new ConcurrentHashMap<>();
  private final AtomicLong lastId = new AtomicLong();

  public Long add(T object) {
    long id = lastId.incrementAndGet();
    objects.put(id, object);
    return id;
  }

  public T get(Long id) {
    return objects.get(id);
  }

  public Collection<T> all() {
    return objects.values();
  }
}
