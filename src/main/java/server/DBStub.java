package server;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

// TODO this is just initial beta DB replacement. 
// This would have to be replaced by sql or something else later on,
// although the current structure should be useful nevertheless.
public class DBStub {

	/**
	 * Kept in insertion order. storeAccount appends without a name check, so a name can appear
	 * twice and lookups return the earliest entry.
	 */
	List<Account> accounts = new LinkedList<Account>();
	
	// constructor for creating initial DB user - keep in line with the master password
	// has to be put in the construct because there is no DB!
	public DBStub() {
		// Name and password must match the admin login hardcoded in Server.start, or the admin is
		// not activated there.
		Account account = new Account(671986L, "God", "haha", "god@localhost", 666);
		// TODO the default password has to be stored somewhere as hash and not plain text!
		accounts.add(account);
		account = new Account(251986L, "Kim", "hihi", "kim@localhost", 1);
		// TODO the default password has to be stored somewhere as hash and not plain text!
		accounts.add(account);
	}
	
	// store account 
	public int storeAccount(Account account) {
		// TODO: here we would connect to the db and store
		// for now we simply add
		// TODO: would also have to check if the username exists already and graciously response
		accounts.add(account);
		// TODO if a success - return 1
		return 1;
	}
	
	// retrieve the account
	// TODO probably would have to return a set of objects instead of a single one
	public Account retrieveAccount(String name, String pass) {
		// TODO connect to db, create a query, retrieve result, store the result in the set of Account objects
		// now - simply search the in-memory list
		Iterator<Account> ai = accounts.iterator();
		while (ai.hasNext()) {
			Account currAccount = ai.next();
			if (currAccount.getName().equals(name) && currAccount.getPassword().equals(pass)) return currAccount;
		}
		// else - return a non existant dummy account
		Account account = new Account(-1L, "", "", "", -1);
		// Never null. A miss is recognised by id -1 and empty name, password and mail.
		return account;
	}
	
	// update the account 
	public int updateAccount(Account account) {
		// TODO here we would connect to the db and update the info
		// now we simply return 1
		// TODO if a success - return 1
		return 1;
	}
	
    // check if we have another user with such a name
	public boolean checkNoSuchUser(String name) {
		// go through the db of users and return false as soon we have the same name
		Iterator<Account> ai = accounts.iterator();
		while (ai.hasNext()) {
			Account currAccount = ai.next();
			// The first equal name ends the search. An empty list yields true.
			if (currAccount.getName().equals(name)) return false; 
		}
		// if we have not found anything then return true
		return true;
	}

}
