// Stand-in for Vault (see README.md, "Stand-ins"): only the members ItemsCore calls.
package net.milkbowl.vault.permission;

public abstract class Permission {
}
