/*
 * Replaces constant-loading instructions whose pool entry is a primitive array constant with
 * inline code that builds and fills the array. visitProgramClass runs first and only does work
 * when the pool has entries with tag 21. It then visits every method's attributes. For each code
 * attribute, visitCodeAttribute resets the code editor and walks the instructions.
 * visitConstantInstruction visits the referenced constant, which fills the shared builder in out
 * only for a primitive array constant. The code editor records each replacement by offset and
 * applies all of them together. Whenever a rewrite happens, changed is set and the constant pool
 * shrinker runs on the class.
 */
package app.match;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.ProgramClass;
import app.classfile.attribute.Attribute;
import app.classfile.attribute.CodeAttribute;
import app.classfile.attribute.visitor.AllAttributeVisitor;
import app.classfile.attribute.visitor.AttributeVisitor;
import app.classfile.constant.Constant;
import app.classfile.constant.PrimitiveArrayConstant;
import app.classfile.constant.visitor.ConstantCounter;
import app.classfile.constant.visitor.ConstantTagFilter;
import app.classfile.constant.visitor.ConstantVisitor;
import app.classfile.constant.visitor.PrimitiveArrayConstantElementVisitor;
import app.classfile.insn.ConstantPoolShrinker;
import app.classfile.insn.InstructionSequenceBuilder;
import insn.LabelVisitor;
import app.classfile.instruction.ConstantInstruction;
import app.classfile.instruction.Instruction;
import app.classfile.instruction.InstructionUtil;
import app.classfile.instruction.visitor.InstructionVisitor;
import app.classfile.visitor.ClassVisitor;

public class InstructionEmitter extends AbstractVisitor
   implements AttributeVisitor,
         ConstantVisitor, PrimitiveArrayConstantElementVisitor,
         InstructionVisitor, ClassVisitor {

   /**
    * Collects replacements keyed by instruction offset for the current code attribute; it is reset
    * per attribute and applied only when something was replaced.
    */
   private final LabelVisitor codeEditor = new LabelVisitor();
   private final ConstantPoolShrinker constantPoolShrinker = new ConstantPoolShrinker();

   private boolean changed;
   /**
    * Set per constant instruction; it stays null unless the visited constant is a primitive array,
    * which tells visitConstantInstruction whether to replace.
    */
   private InstructionSequenceBuilder out;

   public void visitAnyAttribute(Clazz owner, Attribute attribute) {}

   public void visitAnyConstant(Clazz owner, Constant node) {}

   @Override
   public void visitPrimitiveArrayConstant(Clazz owner, PrimitiveArrayConstant node) {
      char type = node.getPrimitiveType();
      // The cast means owner must be a ProgramClass. For a length-2 int array {5, 7} the result
      // is: push 2, newarray, dup, push 0, push 5, iastore, dup, push 1, push 7, iastore. That
      // leaves one array reference on the stack, just as the replaced load did.
      out = new InstructionSequenceBuilder((ProgramClass) owner);
      out.pushInt(node.getLength());
      out.newarray(InstructionUtil.arrayTypeFromPrimitiveType(type));
      node.elementsAccept(owner, this);
   }

   public void emitByte(Clazz owner, PrimitiveArrayConstant node, int index, byte value) {
      // dup keeps the array reference on the stack after the store consumes one copy; the other
      // emit methods follow the same shape.
      out.dup().pushInt(index).pushInt(value).bastore();
   }

   public void emitChar(Clazz owner, PrimitiveArrayConstant node, int index, char value) {
      out.dup().pushInt(index).pushInt(value).castore();
   }

   public void emitDouble(Clazz owner, PrimitiveArrayConstant node, int index, double value) {
      out.dup().pushInt(index).pushDouble(value).dastore();
   }

   public void emitFloat(Clazz owner, PrimitiveArrayConstant node, int index, float value) {
      out.dup().pushInt(index).pushFloat(value).fastore();
   }

   public void emitInt(Clazz owner, PrimitiveArrayConstant node, int index, int value) {
      out.dup().pushInt(index).pushInt(value).iastore();
   }

   public void emitLong(Clazz owner, PrimitiveArrayConstant node, int index, long value) {
      out.dup().pushInt(index).pushLong(value).lastore();
   }

   public void emitShort(Clazz owner, PrimitiveArrayConstant node, int index, short value) {
      out.dup().pushInt(index).pushInt(value).sastore();
   }

   public void emitBoolean(Clazz owner, PrimitiveArrayConstant node, int index, boolean value) {
      // A boolean is stored as 0 or 1 with the byte-array store.
      out.dup().pushInt(index).iconst(value ? 1 : 0).bastore();
   }

   @Override
   public void visitCodeAttribute(Clazz owner, Method method, CodeAttribute code) {
      // The editor must be sized to this attribute's code length before replacements are recorded
      // at its offsets.
      codeEditor.reset(code.codeLength);
      code.instructionsAccept(owner, method, this);
      if (codeEditor.isModified()) {
         codeEditor.visitCodeAttribute(owner, method, code);
         changed = true;
      }
   }

   @Override
   public void visitConstantInstruction(Clazz owner, Method method, CodeAttribute code, int offset, ConstantInstruction insn) {
      // Cleared first so that a non-array constant, which visitAnyConstant ignores, leaves it null
      // and the builder from an earlier instruction is not reused.
      out = null;
      owner.constantPoolEntryAccept(insn.constantIndex, this);
      if (out != null) {
         codeEditor.replaceInstruction(offset, out.instructions());
         changed = true;
      }
   }

   public void visitAnyInstruction(Clazz owner, Method method, CodeAttribute code, int offset, Instruction insn) {}

   @Override
   public void visitProgramClass(ProgramClass programClass) {
      var counter = new ConstantCounter();
      programClass.constantPoolEntriesAccept(new ConstantTagFilter(21, counter));
      if (counter.getCount() > 0) {
         // changed is reset per class, so the shrinker runs only for classes whose own code was
         // rewritten.
         changed = false;
         programClass.methodsAccept(new AllAttributeVisitor(this));
         if (changed) {
            programClass.accept(constantPoolShrinker);
         }
      }
   }
}
