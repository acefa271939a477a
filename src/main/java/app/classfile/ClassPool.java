package app.classfile;

import app.classfile.visitor.ClassVisitor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of classes by name.
 */
public class ClassPool {

    private final Map<String, Clazz> classes = new LinkedHashMap<>();

    public void addClass(Clazz clazz) {
        classes.put(clazz.getName(), clazz);
    }

    /**
     * The class of the given internal name, or null.
     */
    public Clazz getClass(String name) {
        return classes.get(name);
    }

    public void classesAccept(ClassVisitor visitor) {
        for (Clazz clazz : classes.values()) {
            clazz.accept(visitor);
        }
    }
}
