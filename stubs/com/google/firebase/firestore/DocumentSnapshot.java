package com.google.firebase.firestore;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Stand-in for a Cloud Firestore read result, which no registry here serves: it holds the
 * stored properties of a document and can turn them back into an object.
 */
public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    /**
     * Makes a new object through the class's public no-argument constructor and passes each
     * stored property to its public one-argument setter setX(...). Lists are copied.
     */
    public <T> T toObject(Class<T> valueType) {
        try {
            T object = valueType.getConstructor().newInstance();
            // Only setters are filled, whereas Firestore's mapper also fills public fields.
            for (Method method : valueType.getMethods()) {
                String name = method.getName();
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 1
                        || !name.startsWith("set") || name.length() <= 3) {
                    continue;
                }
                String property = DocumentReference.decapitalize(name.substring(3));
                if (data.containsKey(property)) {
                    // Values are passed unconverted, whereas Firestore converts numbers and maps
                    // to the setter's type.
                    method.invoke(object, DocumentReference.copy(data.get(property)));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not make a " + valueType.getName() + " from the document.", e);
        }
    }
}
