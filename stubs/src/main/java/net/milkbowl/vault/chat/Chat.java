// Stand-in for Vault (see README.md, "Stand-ins"): only the members ItemsCore calls.
package net.milkbowl.vault.chat;

public abstract class Chat {
}
