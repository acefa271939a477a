package app.match;

import app.classfile.Clazz;
import app.classfile.Member;
import app.classfile.Method;
import app.classfile.attribute.Attribute;
import app.classfile.attribute.CodeAttribute;
import app.classfile.constant.Constant;
import app.classfile.instruction.Instruction;

/**
 * Gives every visitor that extends it empty "any" visits, so it only writes the visits it needs.
 */
public abstract class AbstractVisitor {

   public void visitAnyClass(Clazz clazz) {}

   public void visitAnyMember(Clazz clazz, Member member) {}

   public void visitAnyConstant(Clazz clazz, Constant constant) {}

   public void visitAnyAttribute(Clazz clazz, Attribute attribute) {}

   public void visitAnyInstruction(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, Instruction instruction) {}
}
