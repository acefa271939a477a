/*
 * Searches a class hierarchy for the first field or method matching a name and descriptor.
 * visitAnyMember records the match and throws a shared StopSignal, which ends the walk.
 * searchMethod and matches catch that signal. Each search resets found and result and then reads
 * them back. Because these are instance fields, one finder serves one search at a time.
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

/**
 * Finds the first member matching a name and descriptor, stopping the class hierarchy walk by
 * throwing STOP from visitAnyMember.
 */
public class PatternFinder extends AbstractVisitor implements MemberVisitor {

   /**
    * A single static instance is thrown for every match, so stopping allocates no new exception.
    */
   private static final StopSignal STOP = new StopSignal();

   /**
    * Passed as two of the hierarchyAccept flags in searchMethod; the no-argument constructor sets
    * it to true.
    */
   private final boolean searchSuperTypes;

   private Clazz found;
   private Member result;

   public PatternFinder() {
      this(true);
   }

   public PatternFinder(boolean searchSuperTypes) {
      this.searchSuperTypes = searchSuperTypes;
   }

   /**
    * The class in which the last search found its member, or null if that search found none.
    */
   public Clazz getFound() {
      return found;
   }

   /**
    * The field flag chooses between fields and methods despite the method's name. A '*' or '?' in
    * the name or descriptor switches to a full member walk with name and descriptor filters. For
    * example, the name "get*" matches every method starting with "get". Otherwise, exact named
    * visitors are used.
    */
   public Member searchMethod(Clazz referencingClass, Clazz searched, String name, String desc, boolean field) {
      boolean wild;
      try {
         wild = (name != null
            && (name.indexOf('*') >= 0 || name.indexOf('?') >= 0))
            || (desc != null
            && (desc.indexOf('*') >= 0 || desc.indexOf('?') >= 0));
         found = null;
         result = null;
         // When referencingClass has a name, only members passing AccessibleMemberFilter for
         // referencingClass are reported.
         var reporter = referencingClass != null && referencingClass.getName() != null
            ? new AccessibleMemberFilter(referencingClass, this)
            : this;
         ClassVisitor visitor;
         if (wild) {
            if (field) {
               visitor = new AllFieldVisitor(new MemberNameFilter(name, new MemberDescriptorFilter(desc, reporter)));
            } else {
               visitor = new AllMethodVisitor(new MemberNameFilter(name, new MemberDescriptorFilter(desc, reporter)));
            }
         } else {
            visitor = field
               ? new NamedFieldVisitor(name, desc, reporter)
               : new NamedMethodVisitor(name, desc, reporter);
         }
         searched.hierarchyAccept(true, searchSuperTypes, searchSuperTypes, false, visitor);
      } catch (StopSignal ignored) {}
      // Still null when no member reached visitAnyMember.
      return result;
   }

   /**
    * Passes no referencing class, so no accessibility filter is applied.
    */
   public Member searchIn(Clazz searched, String name, String desc, boolean field) {
      return searchMethod(null, searched, name, desc, field);
   }

   public Method search(Clazz referencingClass, Clazz searched, String name, String desc) {
      // With field false only method visitors run, which the cast relies on.
      return (Method) searchMethod(referencingClass, searched, name, desc, false);
   }

   public void visitAnyMember(Clazz clazz, Member member) {
      found = clazz;
      result = member;
      throw STOP;
   }

   /**
    * True only when the hierarchy walk, with its own flags and access filter, reaches a method
    * with the same name and descriptor.
    */
   public boolean matches(Clazz clazz, Method method) {
      String name = method.getName(clazz);
      String desc = method.getDescriptor(clazz);
      try {
         found = null;
         result = null;
         clazz.hierarchyAccept(false, false, false, true, new NamedMethodVisitor(name, desc, new MemberAccessFilter(0, 2, this)));
         // Reached only when visitAnyMember never ran, so no member passed the filter.
         return false;
      } catch (StopSignal ignored) {}
      return true;
   }
}
