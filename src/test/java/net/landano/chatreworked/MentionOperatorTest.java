/*
 * Starts as a level-4 operator and checks that @e suggests @everyone until the client-held
 * permission is set to NOBODY.
 */
package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.landano.chatreworked.client.chat.ClientServerChatConfigHolder;
import net.landano.chatreworked.config.CommonConfig.AtEveryonePermission;

import org.junit.jupiter.api.Test;

class MentionOperatorTest extends GameHarness {
	@Test
	void operatorIsOfferedEveryoneUnlessNobodyMay() throws Exception {
		start("--op", "4");
		assertTrue(run("chat", "type @e", "render").contains("\"@everyone\""));
		ClientServerChatConfigHolder.atEveryonePermission = AtEveryonePermission.NOBODY;
		assertFalse(run("chat", "type @e", "render").contains("@everyone"));
	}
}
