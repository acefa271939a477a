package app.classfile;

/**
 * Anything that can carry a piece of information for a visitor.
 */
public interface VisitorAccepter {

    Object getVisitorInfo();

    void setVisitorInfo(Object visitorInfo);
}
