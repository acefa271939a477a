/*
 * Fills in the referenced class of string constants that are not already linked. The string is
 * turned into an internal class name and looked up first in the primary pool, then in the fallback
 * pool.
 */
package app.match;

import app.classfile.ClassPool;
import app.classfile.Clazz;
import app.classfile.constant.Constant;
import app.classfile.constant.StringConstant;
import app.classfile.constant.visitor.ConstantVisitor;

public class TypeResolver extends AbstractVisitor implements ConstantVisitor {

   private final ClassPool primary;
   private final ClassPool fallback;

   public TypeResolver(ClassPool primary, ClassPool fallback) {
      this.primary = primary;
      this.fallback = fallback;
   }

   private Clazz lookupClass(String name) {
      var found = primary.getClass(name);
      // The fallback pool is consulted only when the primary pool has no class of that name.
      return found != null ? found
         : fallback.getClass(name);
   }

   public void visitAnyConstant(Clazz owner, Constant node) {}

   @Override
   public void visitStringConstant(Clazz owner, StringConstant node) {
      // Already-resolved constants are left alone. If both lookups fail the field stays null, so a
      // later visit tries again.
      if (node.referencedClass == null) {
         var name = node.getString(owner);
         name = ClassNameUtil.internalClassName(ClassNameUtil.baseClassName(name));
         node.referencedClass = lookupClass(name);
      }
   }
}
