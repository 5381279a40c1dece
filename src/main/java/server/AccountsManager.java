/*
 * Keeps the server's in-memory account state on top of a DBStub: the logged-in accounts, the guest
 * numbers in use, the games being played as pairs of accounts, and the game-history lines for each
 * UID. Every public method is synchronized on the instance, so connection threads can share these
 * collections through one AccountsManager. The getters for games and history return copies.
 * finishGame ends a game: it drops the pair in either order, credits the winner and appends one
 * result line to both players' histories.
 */
package server;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The server's book-keeping over the accounts DB: who is logged in and free to play, the guest
 * ids in use, the games being played and each player's history of finished games.
 */
public class AccountsManager {

	private final DBStub db = new DBStub();
	private final List<Account> activeAccounts = new LinkedList<Account>();
	private final TreeSet<Integer> guestIDs = new TreeSet<Integer>();
	private final List<Tuple<Account, Account>> ongoingGames = new LinkedList<Tuple<Account, Account>>();
	private final Map<Long, List<String>> history = new HashMap<Long, List<String>>();

	public synchronized boolean checkCombination(String name, String pass) {
		return retrieveAccount(name, pass) != null;
	}

	// null when the DB holds no such name and password
	public synchronized Account retrieveAccount(String name, String pass) {
		// The DB answer is dereferenced directly. A UID of -1 in it marks a name and password that
		// do not match, and that case is returned as null.
		Account account = db.retrieveAccount(name, pass);
		return account.getUID() == -1 ? null : account;
	}

	public synchronized void storeAccount(Account account) {
		// Works as an upsert keyed on the name: a name the DB does not know is inserted, and a
		// known name is updated.
		if (db.checkNoSuchUser(account.getName()))
			db.storeAccount(account);
		else
			db.updateAccount(account);
	}

	public synchronized boolean checkNoSuchUser(String name) {
		return db.checkNoSuchUser(name);
	}

	public synchronized void activateAccount(Account account) {
		// The contains check, which uses equals, keeps each account in the list at most once, so
		// activating it twice is harmless.
		if (!activeAccounts.contains(account))
			activeAccounts.add(account);
	}

	public synchronized void deactivateAccount(Account account) {
		activeAccounts.remove(account);
	}

	// (UID, name) of the active accounts other than uid
	public synchronized List<Tuple<Long, String>> getActiveClientsListAsStrings(long uid) {
		List<Tuple<Long, String>> list = new LinkedList<Tuple<Long, String>>();
		for (Account account : activeAccounts) {
			// The asking client is left out, so a player never sees itself in the list.
			if (account.getUID() != uid)
				list.add(new Tuple<Long, String>(account.getUID(), account.getName()));
		}
		return list;
	}

	public synchronized int assignGuestID() {
		// Hands out the lowest free number. With {1, 2, 4} taken, the loop tries 1, then 2, then
		// 3, and returns 3. Released numbers are reused this way.
		int id = 1;
		while (guestIDs.contains(id))
			id++;
		guestIDs.add(id);
		return id;
	}

	public synchronized void releaseGuestID(int id) {
		guestIDs.remove(id);
	}

	public synchronized void addGame(Account a, Account b) {
		ongoingGames.add(new Tuple<Account, Account>(a, b));
	}

	public synchronized List<Tuple<Account, Account>> getOngoingGames() {
		// A copy, so callers can iterate it after the lock is released.
		return new LinkedList<Tuple<Account, Account>>(ongoingGames);
	}

	/**
	 * winner: 1 is first, 2 is second, 0 is nobody.
	 */
	public synchronized void finishGame(Account first, Account second, int winner) {
		// Pairs are matched by identity (==) in either order. The Account objects passed here must
		// be the same ones given to addGame, and every matching pair is removed.
		ongoingGames.removeIf(game -> (game.first == first && game.second == second)
				|| (game.first == second && game.second == first));
		String result = "no winner";
		// Any winner value other than 1 or 2 records "no winner" and credits nobody.
		if (winner == 1) {
			first.addWin();
			result = first.getName() + " won";
		} else if (winner == 2) {
			second.addWin();
			result = second.getName() + " won";
		}
		// For example "ann vs bob: bob won". The same line goes to both players.
		String line = first.getName() + " vs " + second.getName() + ": " + result;
		getHistoryList(first.getUID()).add(line);
		getHistoryList(second.getUID()).add(line);
	}

	public synchronized List<String> getHistory(long uid) {
		return new LinkedList<String>(getHistoryList(uid));
	}

	private List<String> getHistoryList(long uid) {
		// The first lookup of a UID stores an empty list. getHistory of an unknown UID therefore
		// returns an empty copy rather than null.
		return history.computeIfAbsent(uid, key -> new LinkedList<String>());
	}
}
