/*
 * Groups methods that share a name and descriptor within a class hierarchy into linked sets, using
 * each member's visitor info as a parent pointer. visitAnyClass walks the hierarchy through an
 * access filter, and visitAnyMember keys each non-initializer by name and descriptor. The first
 * member seen with a key is stored, and later ones are unified with it. The map is cleared after
 * every class, so grouping never spans two visitAnyClass calls.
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

   private final Map<String, Member> seen = new HashMap<>();

   /**
    * Follows visitor-info links while they point to a Member; the last member reached is the set's
    * representative.
    */
   public static Member root(Member member) {
      while (member.getVisitorInfo() != null
         && member.getVisitorInfo() instanceof Member) {
         member = (Member) member.getVisitorInfo();
      }
      return member;
   }

   public static VisitorAccepter rootOwner(VisitorAccepter owner) {
      while (owner.getVisitorInfo() != null
         && owner.getVisitorInfo() instanceof VisitorAccepter) {
         owner = (VisitorAccepter) owner.getVisitorInfo();
      }
      return owner;
   }

   /**
    * When the roots differ, a library member is kept as the root. If root2 is a LibraryMember,
    * root1 links to it; otherwise root2 links to root1. For example, a program method A and a
    * library method B end with A's info set to B.
    */
   private static void unify(Member member1, Member member2) {
      var root1 = root(member1);
      var root2 = root(member2);
      if (!root1.equals(root2)) {
         if (root2 instanceof LibraryMember) {
            root1.setVisitorInfo(root2);
         } else {
            root2.setVisitorInfo(root1);
         }
      }
   }

   public void visitAnyClass(Clazz clazz) {
      clazz.hierarchyAccept(true, true, true, false,
         new AllMethodVisitor(new MemberAccessFilter(0, 10, this)));
      seen.clear();
   }

   public void visitAnyMember(Clazz clazz, Member member) {
      var name = member.getName(clazz);
      var desc = member.getDescriptor(clazz);
      if (!ClassNameUtil.isInitializer(name)) {
         // The key is, for example, "run ()V"; the space separates the name from the descriptor.
         var key = name + ' ' + desc;
         var existing = seen.get(key);
         if (existing == null) {
            seen.put(key, root(member));
         } else {
            unify(member, existing);
         }
      }
   }
}
