package app.match;

/**
 * Helpers for class and member names.
 */
public class ClassNameUtil {

   public static boolean isInitializer(String name) {
      return name.equals("<init>") || name.equals("<clinit>");
   }

   /**
    * Drops any trailing array brackets: "p.Foo[][]" gives "p.Foo".
    */
   public static String baseClassName(String name) {
      while (name.endsWith("[]")) {
         name = name.substring(0, name.length() - 2);
      }
      return name;
   }

   public static String internalClassName(String name) {
      return name.replace('.', '/');
   }
}
