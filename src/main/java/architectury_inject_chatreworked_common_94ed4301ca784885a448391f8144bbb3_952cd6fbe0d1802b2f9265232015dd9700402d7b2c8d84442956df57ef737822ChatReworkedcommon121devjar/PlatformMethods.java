/*
 * Reports which mod loader this build targets; getCurrentTarget always returns the fixed string
 * "fabric".
 */
package architectury_inject_chatreworked_common_94ed4301ca784885a448391f8144bbb3_952cd6fbe0d1802b2f9265232015dd9700402d7b2c8d84442956df57ef737822ChatReworkedcommon121devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
