package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Cloud Firestore document, which no registry here serves. A write stores the
 * object's bean properties in the in-memory store; a read gives them back as a snapshot.
 * Results come back as completed tasks, so their listeners still run later on the main thread.
 */
public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /**
     * Stores the values of the object's public no-argument getters (getX() or isX()), merged
     * into what the document already held. Lists are copied.
     */
    public Task<Void> set(Object data, SetOptions options) {
        // The options argument is ignored and fields always merge, whereas Firestore replaces the
        // whole document when no merge option is given.
        Map<String, Object> stored = firestore.documents.get(path);
        if (stored == null) {
            stored = new HashMap<>();
            firestore.documents.put(path, stored);
        }
        for (Method method : data.getClass().getMethods()) {
            String property = propertyOf(method);
            if (property == null) {
                continue;
            }
            try {
                stored.put(property, copy(method.invoke(data)));
            } catch (IllegalAccessException | InvocationTargetException e) {
                return Tasks.forException(e);
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * Reads the document. A document that was never written fails the way the rules of the game's
     * database answer it.
     */
    public Task<DocumentSnapshot> get() {
        Map<String, Object> stored = firestore.documents.get(path);
        if (stored == null) {
            return Tasks.forException(new Exception("PERMISSION_DENIED: Missing or insufficient permissions."));
        }
        return Tasks.forResult(new DocumentSnapshot(new HashMap<>(stored)));
    }

    private static String propertyOf(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getReturnType() == void.class) {
            return null;
        }
        String name = method.getName();
        if (name.equals("getClass")) {
            return null;
        }
        if (name.startsWith("get") && name.length() > 3) {
            return decapitalize(name.substring(3));
        }
        if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
            return decapitalize(name.substring(2));
        }
        return null;
    }

    /**
     * Only the first letter is lowered, so getURL gives uRL, whereas Firestore's mapper lowers the
     * whole leading capital run and gives url.
     */
    static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    static Object copy(Object value) {
        if (value instanceof List) {
            return new ArrayList<>((List<?>) value);
        }
        return value;
    }
}
