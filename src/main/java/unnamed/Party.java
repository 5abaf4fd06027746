package unnamed;

/** The party: member role ids in order and their roles. */
public final class Party {
    public int[] members;
    private Role[] roles;

    /** Loads each role of ids from role.txt. */
    public Party(int[] ids) {
        members = ids;
        roles = new Role[ids.length];
        for (int i = 0; i < ids.length; i++) roles[i] = Role.getRole(ids[i]);
    }

    /** The member with role id, or null. */
    public Role getHero(int id) {
        for (int i = 0; i < members.length; i++)
            if (members[i] == id) return roles[i];
        return null;
    }
}
