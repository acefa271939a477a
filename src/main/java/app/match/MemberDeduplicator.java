/*
 * Groups the methods of a class hierarchy that share a name and descriptor by linking them through
 * their visitor info into chains, like a union-find forest. visitAnyClass feeds the filtered
 * methods of the hierarchy to visitAnyMember, which keys them by name and descriptor and merges
 * each repeat with the first one seen. root and rootOwner follow the chains to their ends.
 */
package app.match;

import app.classfile.Clazz;
import app.classfile.LibraryMember;
import app.classfile.Member;
import app.classfile.VisitorAccepter;
import app.classfile.visitor.AllMethodVisitor;
import app.classfile.visitor.ClassVisitor;
import app.classfile.visitor.MemberAccessFilter;
import app.classfile.visitor.MemberVisitor;

import java.util.HashMap;
import java.util.Map;

public class MemberDeduplicator extends AbstractVisitor implements MemberVisitor, ClassVisitor {

   private final Map seen = new HashMap();

   /**
    * Follows visitor info while it is a Member; the last member in the chain represents the group.
    */
   public static Member root(Member field) {
      while (field.getVisitorInfo() != null
         && field.getVisitorInfo() instanceof Member) {
         field = (Member) field.getVisitorInfo();
      }
      return field;
   }

   public static VisitorAccepter rootOwner(VisitorAccepter owner) {
      while (owner.getVisitorInfo() != null
         && owner.getVisitorInfo() instanceof VisitorAccepter) {
         owner = (VisitorAccepter) owner.getVisitorInfo();
      }
      return owner;
   }

   /**
    * Links one root under the other, so that a LibraryMember root stays on top whenever the other
    * root is not one.
    */
   private static void unify(Member field1, Member field2) {
      var root1 = root(field1);
      var root2 = root(field2);
      if (!root1.equals(root2)) {
         if (root2 instanceof LibraryMember) {
            root1.setVisitorInfo(root2);
         } else {
            root2.setVisitorInfo(root1);
         }
      }
   }

   public void visitAnyClass(Clazz clz) {
      var fv = new MemberAccessFilter(0, 10, this);
      clz.hierarchyAccept(true, true, true, false,
         new AllMethodVisitor(fv));
      // The key map is cleared after each class, so only members met within one hierarchy walk are
      // merged.
      seen.clear();
   }

   public void visitAnyMember(Clazz clz, Member field) {
      var name = field.getName(clz);
      var desc = field.getDescriptor(clz);
      // Initializers are never merged. The key joins name and descriptor with a space, e.g. "run
      // ()V"; the first member stores its root, so later matches link into that group.
      if (!ClassNameUtil.isInitializer(name)) {
         var key = name + ' ' + desc;
         var existing = (Member) seen.get(key);
         if (existing == null) {
            var root = root(field);
            seen.put(key, root);
         } else {
            unify(field, existing);
         }
      }
   }
}
