// Stands in for the platform's reference to a group: its id and uuid.
package com.torneno.type.refs;

public record GroupRef(Long id, String uuid) {
}
