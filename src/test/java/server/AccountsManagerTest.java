/*
 * Tests the server's account book-keeping: guest ids are reused from the lowest one freed, the
 * lobby list shows each activated player once and leaves out the asker, and a finished game leaves
 * the ongoing games and appears in both players' histories.
 */
package server;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The server's book-keeping: guest ids, the players free to play, and the games' history.
 */
class AccountsManagerTest {

	/**
	 * JUnit Jupiter makes a new instance per test by default, so each test starts with a fresh
	 * manager and guest ids start at 1.
	 */
	AccountsManager manager = new AccountsManager();

	@Test
	void guestsTakeTheLowestFreeId() {
		assertEquals(1, manager.assignGuestID());
		assertEquals(2, manager.assignGuestID());
		manager.releaseGuestID(1);
		// Id 1 was released, so it is the lowest free one; the next call gives 3 because 2 is
		// still held.
		assertEquals(1, manager.assignGuestID());
		assertEquals(3, manager.assignGuestID());
	}

	@Test
	void theLobbyListsEachFreePlayerOnceButNotTheOneWhoAsks() {
		Account kim = manager.retrieveAccount("Kim", "hihi");
		Account guest = new Account(manager.assignGuestID());
		manager.activateAccount(kim);
		// Activating the same account twice must still list Kim only once.
		manager.activateAccount(kim);
		manager.activateAccount(guest);
		List<Tuple<Long, String>> list = manager.getActiveClientsListAsStrings(guest.getUID());
		assertEquals(1, list.size());
		assertEquals("Kim", list.get(0).second);
		manager.deactivateAccount(kim);
		assertTrue(manager.getActiveClientsListAsStrings(guest.getUID()).isEmpty());
	}

	@Test
	void aFinishedGameLeavesTheOngoingGamesAndEntersBothHistories() {
		Account kim = manager.retrieveAccount("Kim", "hihi");
		Account guest = new Account(manager.assignGuestID());
		assertTrue(manager.getHistory(kim.getUID()).isEmpty());
		manager.addGame(kim, guest);
		manager.finishGame(kim, guest, 0);
		manager.addGame(guest, kim);
		// Per the expected strings, result 0 reads as no winner and 1 as a win for the first
		// player passed.
		manager.finishGame(guest, kim, 1);
		assertTrue(manager.getOngoingGames().isEmpty());
		List<String> expected = List.of("Kim vs guest1: no winner", "guest1 vs Kim: guest1 won");
		assertEquals(expected, manager.getHistory(kim.getUID()));
		assertEquals(expected, manager.getHistory(guest.getUID()));
	}
}
