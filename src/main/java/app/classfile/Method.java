package app.classfile;

/**
 * A method of a class.
 */
public interface Method extends Member {
}
