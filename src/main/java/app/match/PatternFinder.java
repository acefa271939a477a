/*
 * Finds the first field or method matching a name and descriptor, optionally with * or ?
 * wildcards, in a class hierarchy. searchMethod builds a chain of member filters ending in this
 * finder. Its visitAnyMember records the class and member, then throws the shared STOP signal to
 * abort the walk at the first hit. searchMethod catches the signal and returns the recorded
 * member, or null when nothing matched. matches uses the same early exit to report whether any
 * qualifying method exists.
 */
package app.match;

import app.classfile.Clazz;
import app.classfile.Member;
import app.classfile.Method;
import app.classfile.visitor.AccessibleMemberFilter;
import app.classfile.visitor.AllFieldVisitor;
import app.classfile.visitor.AllMethodVisitor;
import app.classfile.visitor.ClassVisitor;
import app.classfile.visitor.MemberAccessFilter;
import app.classfile.visitor.MemberDescriptorFilter;
import app.classfile.visitor.MemberNameFilter;
import app.classfile.visitor.MemberVisitor;
import app.classfile.visitor.NamedFieldVisitor;
import app.classfile.visitor.NamedMethodVisitor;

public class PatternFinder extends AbstractVisitor implements MemberVisitor {

   /**
    * One shared instance, thrown only to unwind the hierarchy walk.
    */
   private static final StopSignal STOP = new StopSignal();

   /**
    * Passed as both the fields and the methods argument of hierarchyAccept in searchMethod.
    */
   private final boolean flag;

   private Clazz found;
   private Member result;

   public PatternFinder() {
      this(true);
   }

   public PatternFinder(boolean result) {
      this.flag = result;
   }

   public Clazz getFound() {
      return found;
   }

   public Member searchMethod(Clazz excl, Clazz searched, String name, String desc, boolean entire) {
      boolean wild;
      try {
         wild = (name != null
            && (name.indexOf('*') >= 0 || name.indexOf('?') >= 0))
            || (desc != null
            && (desc.indexOf('*') >= 0 || desc.indexOf('?') >= 0));
         // Reset so that a search without hits returns null instead of the previous result.
         found = null;
         result = null;
         // This local shadows the field: it is the end of the filter chain, wrapped in an
         // accessibility check against excl when excl has a name.
         var found = excl != null && excl.getName() != null
            ? new AccessibleMemberFilter(excl, this)
            : this;
         boolean fields = flag;
         boolean methods = flag;
         ClassVisitor visitor;
         // Wildcards need the generic visitors with name and descriptor filters, while exact names
         // use the named visitors; entire selects fields, otherwise methods.
         if (wild) {
            if (entire) {
               visitor = new AllFieldVisitor(new MemberNameFilter(name, new MemberDescriptorFilter(desc, found)));
            } else {
               var vname = new MemberNameFilter(name, new MemberDescriptorFilter(desc, found));
               visitor = new AllMethodVisitor(vname);
            }
         } else {
            visitor = entire
               ? new NamedFieldVisitor(name, desc, found)
               : new NamedMethodVisitor(name, desc, found);
         }
         searched.hierarchyAccept(true, fields, methods, false, visitor);
      } catch (StopSignal ignored) {}
      return result;
   }

   public Member searchIn(Clazz searched, String name, String desc, boolean entire) {
      return searchMethod(null, searched, name, desc, entire);
   }

   public Method search(Clazz excl, Clazz searched, String name, String desc) {
      return (Method) searchMethod(excl, searched, name, desc, false);
   }

   public void visitAnyMember(Clazz found, Member member) {
      this.found = found;
      result = member;
      // Aborts the traversal on the first match, so the hit is the first member the walk reaches.
      throw STOP;
   }

   public boolean matches(Clazz clz, Method found) {
      String name = found.getName(clz);
      String desc = found.getDescriptor(clz);
      try {
         // The method returns true exactly when the walk threw STOP, that is, when some method
         // with the same name and descriptor passed the access filter; found and result then hold
         // it.
         this.found = null;
         result = null;
         var pragmas = new MemberAccessFilter(0, 2, this);
         clz.hierarchyAccept(false, false, false, true, new NamedMethodVisitor(name, desc, pragmas));
         return false;
      } catch (StopSignal ignored) {}
      return true;
   }
}
