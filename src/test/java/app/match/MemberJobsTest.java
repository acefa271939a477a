/*
 * Tests three member and type jobs: pattern lookup of methods through a class hierarchy with
 * access rules and wildcards, linking overriding methods to one shared root, and resolving class
 * names held in string constants against two class pools. Each test builds its classes with
 * TestClasses helpers or library classes, runs the job, then checks identities with assertSame.
 */
package app.match;

import app.classfile.ClassPool;
import app.classfile.LibraryClass;
import app.classfile.LibraryMethod;
import app.classfile.constant.StringConstant;
import app.classfile.constant.Utf8Constant;
import org.junit.jupiter.api.Test;

import static app.TestClasses.addMethod;
import static app.TestClasses.programClass;
import static org.junit.jupiter.api.Assertions.*;

class MemberJobsTest {

   @Test
   void patternFinderSearchesHierarchyWithAccessAndWildcards() {
      var base = new LibraryClass(0x1, "p/Base", null);
      var protectedMethod = new LibraryMethod(0x4, "prot", "()V");
      var hidden = new LibraryMethod(0x1, "hide", "()V");
      var run = new LibraryMethod(0x1, "run", "()V");
      base.methods.addAll(java.util.List.of(protectedMethod, new LibraryMethod(0, "pkg", "()V"), hidden, run));
      var sub = programClass("p/Sub", base);
      addMethod(sub, 0x1, "run", "()V");
      addMethod(sub, 0x2, "hide", "()V");
      var other = new LibraryClass(0x1, "q/Other", null);
      var finder = new PatternFinder();

      // prot is declared only on p/Base with protected flags, so the search from p/Sub climbs to
      // the superclass and getFound reports where it was declared.
      assertSame(protectedMethod, finder.searchIn(sub, "prot", "()V", false));
      assertSame(base, finder.getFound());
      // The expectations show * matching a run of characters and ? a single one, here the closing
      // parenthesis.
      assertSame(protectedMethod, finder.searchIn(base, "p*t", "(?V", false));
      // Lookups that pair p/Sub with q/Other, in another package and outside the hierarchy, return
      // null both for protected prot and for pkg, whose flags are 0.
      assertNull(finder.search(other, sub, "prot", "()V"));
      assertNull(finder.search(other, sub, "pkg", "()V"));
      assertNotNull(finder.search(sub, sub, "prot", "()V"));
      assertTrue(finder.matches(base, run));
      assertFalse(finder.matches(base, hidden));
   }

   @Test
   void memberDeduplicatorLinksOverridesUnderOneRoot() {
      var face = programClass("p/I");
      var faceMethod = addMethod(face, 0x401, "m", "()V");
      var top = programClass("p/A", null, face);
      var topMethod = addMethod(top, 0x1, "m", "()V");
      var topInit = addMethod(top, 0x1, "<init>", "()V");
      var bottom = programClass("p/B", top);
      var bottomMethod = addMethod(bottom, 0x1, "m", "()V");
      var bottomInit = addMethod(bottom, 0x1, "<init>", "()V");
      bottom.accept(new MemberDeduplicator());

      var root = MemberDeduplicator.root(bottomMethod);
      assertSame(root, MemberDeduplicator.root(topMethod));
      assertSame(root, MemberDeduplicator.root(faceMethod));
      // Constructors are expected to get no visitor info, so they are not linked although each
      // class declares one.
      assertNull(bottomInit.getVisitorInfo());
      assertNull(topInit.getVisitorInfo());

      // When the hierarchy reaches a library class, its method becomes the root of the program
      // override.
      var library = new LibraryClass(0x1, "java/lang/Thread", null);
      var libraryMethod = new LibraryMethod(0x1, "run", "()V");
      library.methods.add(libraryMethod);
      var thread = programClass("p/T", library);
      var threadMethod = addMethod(thread, 0x1, "run", "()V");
      thread.accept(new MemberDeduplicator());
      assertSame(libraryMethod, MemberDeduplicator.root(threadMethod));
   }

   @Test
   void typeResolverFillsReferencedClassFromFallback() {
      // p/Foo exists only in the fallback pool; the primary pool is empty.
      var foo = new LibraryClass(0x1, "p/Foo", null);
      var primary = new ClassPool();
      var fallback = new ClassPool();
      fallback.addClass(foo);
      var clazz = programClass("p/User");
      // Names use dots, and the array form is expected to resolve to its element class, while
      // p.Bar is in neither pool and stays unresolved.
      var plain = new StringConstant(clazz.addConstant(new Utf8Constant("p.Foo")));
      var array = new StringConstant(clazz.addConstant(new Utf8Constant("p.Foo[]")));
      var unknown = new StringConstant(clazz.addConstant(new Utf8Constant("p.Bar")));
      // Added to the pool so constantPoolEntriesAccept visits them.
      clazz.addConstant(plain);
      clazz.addConstant(array);
      clazz.addConstant(unknown);
      clazz.constantPoolEntriesAccept(new TypeResolver(primary, fallback));

      assertSame(foo, plain.referencedClass);
      assertSame(foo, array.referencedClass);
      assertNull(unknown.referencedClass);
   }
}
