/*
 * Matches a run of consecutive instructions against the pattern steps, one instruction per visit,
 * with nodes holding the pattern's constants. Pattern values of 1073741824 and above are variables
 * that bind on first use and must match the same value later. Other constant indices point into
 * nodes; they are compared by content the first time, then pinned to the class pool index they
 * matched. step advances or restarts the attempt, and after the last step acceptsMatch can veto
 * before reset. Callers read isMatching, getIndex, lookup, resolve and translate afterwards, since
 * reset keeps offsets and stored values.
 */
package app.match;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.CodeAttribute;
import app.classfile.constant.ClassConstant;
import app.classfile.constant.Constant;
import app.classfile.constant.DoubleConstant;
import app.classfile.constant.FloatConstant;
import app.classfile.constant.IntegerConstant;
import app.classfile.constant.InvokeDynamicConstant;
import app.classfile.constant.LongConstant;
import app.classfile.constant.MethodHandleConstant;
import app.classfile.constant.MethodTypeConstant;
import app.classfile.constant.NameAndTypeConstant;
import app.classfile.constant.PrimitiveArrayConstant;
import app.classfile.constant.RefConstant;
import app.classfile.constant.StringConstant;
import app.classfile.constant.Utf8Constant;
import app.classfile.constant.visitor.ConstantVisitor;
import app.classfile.instruction.BranchInstruction;
import app.classfile.instruction.ConstantInstruction;
import app.classfile.instruction.Instruction;
import app.classfile.instruction.LookupSwitchInstruction;
import app.classfile.instruction.SimpleInstruction;
import app.classfile.instruction.TableSwitchInstruction;
import app.classfile.instruction.VariableInstruction;
import app.classfile.instruction.visitor.InstructionVisitor;

import java.util.Arrays;

public class PatternMatcher extends AbstractVisitor implements ConstantVisitor, InstructionVisitor {

   /**
    * Pattern constants; the indices inside them refer to other entries of this array.
    */
   protected final Constant[] nodes;
   protected final Instruction[] steps;

   /**
    * Code offset of the instruction that matched each step; kept after reset so callers can read a
    * completed match.
    */
   private final int[] stepIndices;
   private int stepCount;
   /**
    * Bit v marks variable v as bound; with 21 slots in boundValues, variable numbers run from 0 to
    * 20.
    */
   private int boundMask;
   private final int[] boundValues = new int[21];

   /**
    * One bit per entry of nodes; e.g. 65 nodes need (65 + 63) / 64 = 2 words. recordedValues holds
    * the class pool index that each recorded entry matched.
    */
   private final long[] recordedBits;
   private final int[] recordedValues;
   /**
    * Bits of the variables used as constant indices during the current attempt; reset moves them
    * to previousPending for wasPending.
    */
   private int pending;
   private int previousPending;
   /**
    * True only right after the last step matched and acceptsMatch agreed.
    */
   private boolean complete;

   /**
    * The pattern constant being compared while the class constant is visited, and the outcome of
    * that comparison.
    */
   protected Constant current;
   protected boolean matched;

   public PatternMatcher(Constant[] nodes, Instruction[] steps) {
      this.nodes = nodes;
      this.steps = steps;
      stepIndices = new int[steps.length];
      recordedBits = new long[(nodes.length + 63) / 64];
      recordedValues = new int[nodes.length];
   }

   private void step(boolean result, Clazz owner, Method method, CodeAttribute frame, int offset, Instruction node) {
      if (result) {
         // The last step triggers acceptsMatch while the bindings are still set; reset then starts
         // a fresh attempt with the next instruction.
         stepIndices[stepCount++] = offset;
         complete = stepCount == steps.length;
         if (complete) {
            complete &= acceptsMatch(owner, method, frame, offset, node);
            reset();
         }
      } else {
         // Read before reset clears stepCount. True when any step had matched before this one
         // failed.
         boolean failedFirst = stepCount > 0;
         complete = false;
         reset();
         // Retrying once with stepCount at 0 lets the failing instruction start a new match. The
         // retry cannot recurse again because failedFirst is then false.
         if (failedFirst) {
            node.accept(owner, method, frame, offset, this);
         }
      }
   }

   private void bind(int variable, int value) {
      boundValues[variable] = value;
      boundMask |= 1 << variable;
   }

   private void record(int group, int value) {
      recordedValues[group] = value;
      // Group g sets bit g % 64 of word g / 64; e.g. group 70 sets bit 6 of word 1.
      recordedBits[group / 64] |= 1L << group;
   }

   private boolean isBound(int variable) {
      return (boundMask & (1 << variable)) != 0;
   }

   private boolean isRecorded(int group) {
      return (recordedBits[group / 64] & (1L << group)) != 0L;
   }

   public int getIndex(int step) {
      return stepIndices[step];
   }

   /**
    * Turns a variable bound to an absolute target into a branch offset relative to offset; e.g. a
    * binding of 120 at offset 100 gives 20. Literal steps pass through unchanged.
    */
   public int translate(int offset, int step) {
      var binding = step - 1073741824;
      return binding >= 0
         ? boundValues[binding] - offset
         : step;
   }

   /**
    * Clears only the masks and counters. boundValues, recordedValues and stepIndices keep their
    * contents, which stay readable but are ignored by matching until rebound.
    */
   public void reset() {
      stepCount = 0;
      boundMask = 0;
      Arrays.fill(recordedBits, 0L);
      previousPending = pending;
      pending = 0;
   }

   @Override
   public void visitClassConstant(Clazz owner, ClassConstant node) {
      // This cast, and the ones in the sibling visitors, holds because matchingConstantIndices
      // only visits a class constant whose tag equals the pattern constant's.
      var current = (ClassConstant) this.current;
      matched = matchingConstantIndices(owner, node.nameIndex, current.nameIndex);
   }

   @Override
   public void visitIntegerConstant(Clazz owner, IntegerConstant node) {
      var current = (IntegerConstant) this.current;
      matched = node.getValue() == current.getValue();
   }

   @Override
   public void visitLongConstant(Clazz owner, LongConstant node) {
      var current = (LongConstant) this.current;
      matched = node.getValue() == current.getValue();
   }

   @Override
   public void visitFloatConstant(Clazz owner, FloatConstant node) {
      var current = (FloatConstant) this.current;
      // Compared with ==, so 0.0 and -0.0 match each other and NaN matches nothing.
      matched = node.getValue() == current.getValue();
   }

   @Override
   public void visitRefConstant(Clazz owner, RefConstant node) {
      var current = (RefConstant) this.current;
      matched = matchingConstantIndices(owner, node.getClassIndex(), current.getClassIndex())
         && matchingConstantIndices(owner, node.getNameAndTypeIndex(), current.getNameAndTypeIndex());
   }

   @Override
   public void visitDoubleConstant(Clazz owner, DoubleConstant node) {
      var current = (DoubleConstant) this.current;
      matched = node.getValue() == current.getValue();
   }

   @Override
   public void visitMethodHandleConstant(Clazz owner, MethodHandleConstant node) {
      var current = (MethodHandleConstant) this.current;
      // The reference kind goes through matchingArgument, so it may be a variable.
      matched = matchingArgument(node.getReferenceKind(), current.getReferenceKind())
         && matchingConstantIndices(owner, node.getReferenceIndex(), current.getReferenceIndex());
   }

   @Override
   public void visitMethodTypeConstant(Clazz owner, MethodTypeConstant node) {
      var current = (MethodTypeConstant) this.current;
      matched = matchingConstantIndices(owner, node.descriptorIndex, current.descriptorIndex);
   }

   @Override
   public void visitNameAndTypeConstant(Clazz owner, NameAndTypeConstant node) {
      var current = (NameAndTypeConstant) this.current;
      matched = matchingConstantIndices(owner, node.nameIndex, current.nameIndex)
         && matchingConstantIndices(owner, node.descriptorIndex, current.descriptorIndex);
   }

   @Override
   public void visitPrimitiveArrayConstant(Clazz owner, PrimitiveArrayConstant node) {
      // Primitive array constants cannot be compared; reaching one throws.
      throw new UnsupportedOperationException();
   }

   @Override
   public void visitStringConstant(Clazz owner, StringConstant node) {
      var current = (StringConstant) this.current;
      matched = matchingConstantIndices(owner, node.stringIndex, current.stringIndex);
   }

   @Override
   public void visitUtf8Constant(Clazz owner, Utf8Constant node) {
      var current = (Utf8Constant) this.current;
      matched = node.getString().equals(current.getString());
   }

   @Override
   public void visitBranchInstruction(Clazz owner, Method method, CodeAttribute frame, int offset, BranchInstruction node) {
      // stepCount is always below steps.length here, since reset runs as soon as the last step
      // matches. The step cast is only reached after the opcodes agree.
      var step = steps[stepCount];
      var result = matchingOpcodes(node, step)
         && matchingBranchOffsets(offset, node.branchOffset, ((BranchInstruction) step).branchOffset);
      step(result, owner, method, frame, offset, node);
   }

   @Override
   public void visitConstantInstruction(Clazz owner, Method method, CodeAttribute frame, int offset, ConstantInstruction node) {
      var step = steps[stepCount];
      var result = matchingOpcodes(node, step)
         && matchingConstantIndices(owner, node.constantIndex, ((ConstantInstruction) step).constantIndex)
         && matchingArgument(node.constant, ((ConstantInstruction) step).constant);
      step(result, owner, method, frame, offset, node);
   }

   @Override
   public void visitLookupSwitchInstruction(Clazz owner, Method method, CodeAttribute frame, int offset, LookupSwitchInstruction node) {
      var step = steps[stepCount];
      var result = matchingOpcodes(node, step)
         && matchingBranchOffsets(offset, node.defaultOffset, ((LookupSwitchInstruction) step).defaultOffset)
         && matchingArguments(node.cases, ((LookupSwitchInstruction) step).cases)
         && matchingJumpOffsets(offset, node.jumpOffsets, ((LookupSwitchInstruction) step).jumpOffsets);
      step(result, owner, method, frame, offset, node);
   }

   @Override
   public void visitSimpleInstruction(Clazz owner, Method method, CodeAttribute frame, int offset, SimpleInstruction node) {
      var step = steps[stepCount];
      var result = matchingOpcodes(node, step)
         && matchingArgument(node.constant, ((SimpleInstruction) step).constant);
      step(result, owner, method, frame, offset, node);
   }

   @Override
   public void visitTableSwitchInstruction(Clazz owner, Method method, CodeAttribute frame, int offset, TableSwitchInstruction node) {
      var step = steps[stepCount];
      var result = matchingOpcodes(node, step)
         && matchingBranchOffsets(offset, node.defaultOffset, ((TableSwitchInstruction) step).defaultOffset)
         && matchingArgument(node.lowCase, ((TableSwitchInstruction) step).lowCase)
         && matchingArgument(node.highCase, ((TableSwitchInstruction) step).highCase)
         && matchingJumpOffsets(offset, node.jumpOffsets, ((TableSwitchInstruction) step).jumpOffsets);
      step(result, owner, method, frame, offset, node);
   }

   @Override
   public void visitVariableInstruction(Clazz owner, Method method, CodeAttribute frame, int offset, VariableInstruction node) {
      var step = steps[stepCount];
      var result = matchingOpcodes(node, step)
         && matchingArgument(node.variableIndex, ((VariableInstruction) step).variableIndex)
         && matchingArgument(node.constant, ((VariableInstruction) step).constant);
      step(result, owner, method, frame, offset, node);
   }

   // Pattern values from 1073741824 upwards stand for variables,
   // which are bound on their first match and compared afterwards.
   protected boolean matchingBranchOffsets(int offset, int value, int step) {
      // Variables bind to the absolute target offset + value. For example, a branch at 40 with
      // offset 12 binds 52, and a later branch at 60 with offset -8 then matches it. Literal steps
      // compare the relative offset.
      var binding = step - 1073741824;
      if (binding >= 0) {
         if (!isBound(binding)) {
            bind(binding, offset + value);
            return true;
         }
         return boundValues[binding] == offset + value;
      }
      return value == step;
   }

   protected boolean matchingJumpOffsets(int offset, int[] value, int[] step) {
      // Tables of different lengths never match; otherwise every target must match in order,
      // binding variables as it goes.
      if (value.length == step.length) {
         for (int i = 0; i < value.length; ++i) {
            if (!matchingBranchOffsets(offset, value[i], step[i])) {
               return false;
            }
         }
         return true;
      }
      return false;
   }

   protected boolean matchingConstantIndices(Clazz owner, int node, int step) {
      var binding = step - 1073741824;
      // A variable step matches the raw pool index and marks the variable as used for a constant.
      if (step >= 1073741824) {
         pending |= 1 << binding;
         return matchingArgument(node, step);
      }
      // An unrecorded entry is compared by tag and then content; matched is cleared first so that
      // a visit which never sets it counts as a mismatch. Once recorded, only the identical pool
      // index matches within this attempt.
      if (!isRecorded(step)) {
         matched = false;
         current = nodes[step];
         if (owner.getTag(node) == current.getTag()) {
            owner.constantPoolEntryAccept(node, this);
            if (matched) {
               record(step, node);
            }
         }
         return matched;
      }
      return recordedValues[step] == node;
   }

   protected boolean matchingOpcodes(Instruction instruction, Instruction pattern) {
      // Also accepts the instruction's canonical opcode, so a pattern step written with it matches
      // every form sharing that canonical opcode.
      return instruction.opcode == pattern.opcode
         || instruction.canonicalOpcode() == pattern.opcode;
   }

   protected boolean matchingArguments(int[] value, int[] step) {
      if (value.length == step.length) {
         for (int i = 0; i < value.length; ++i) {
            if (!matchingArgument(value[i], step[i])) {
               return false;
            }
         }
         return true;
      }
      return false;
   }

   public int[] translateAll(int offset, int[] step) {
      var value = new int[step.length];
      for (int i = 0; i < step.length; ++i) {
         // Applies translate to each entry, for example to turn bound jump targets back into
         // relative offsets.
         value[i] = translate(offset, step[i]);
      }
      return value;
   }

   public int[] lookupAll(int[] step) {
      var value = new int[step.length];
      for (int i = 0; i < step.length; ++i) {
         value[i] = lookup(step[i]);
      }
      return value;
   }

   public void visitInvokeDynamicConstant(Clazz owner, InvokeDynamicConstant node) {
      var current = (InvokeDynamicConstant) this.current;
      matched = matchingConstantIndices(owner, node.getBootstrapMethodIndex(), current.getBootstrapMethodIndex())
         && matchingConstantIndices(owner, node.getNameAndTypeIndex(), current.getNameAndTypeIndex());
   }

   public boolean isMatching() {
      return complete;
   }

   public boolean wasPending(int variable) {
      // Reads the bits saved by the last reset, so after a complete match it tells whether that
      // variable was used as a constant index; the subtraction happens before the shift.
      return (previousPending & (1 << variable - 1073741824)) != 0;
   }

   protected boolean matchingArgument(int value, int step) {
      var binding = step - 1073741824;
      // An unbound variable accepts any value and binds it, a bound one requires equality, and a
      // literal is compared directly.
      if (binding >= 0) {
         if (!isBound(binding)) {
            bind(binding, value);
            return true;
         }
         return boundValues[binding] == value;
      }
      return value == step;
   }

   /**
    * Hook for subclasses to reject a complete match; it sees the last matched instruction and the
    * bindings before reset.
    */
   protected boolean acceptsMatch(Clazz owner, Method method, CodeAttribute frame, int offset, Instruction node) {
      return true;
   }

   public int instructionCount() {
      return steps.length;
   }

   public int lookup(int variable) {
      var binding = variable - 1073741824;
      return binding >= 0
         ? boundValues[binding]
         : variable;
   }

   /**
    * A literal step reads the pool index recorded for that nodes entry; a variable reads its bound
    * value.
    */
   public int resolve(int varno) {
      var binding = varno - 1073741824;
      return binding < 0
         ? recordedValues[varno]
         : boundValues[binding];
   }
}
