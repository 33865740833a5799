/*
 * Top-bar model that adds a search hook to the title, action and button contract.
 */
package talvovio.layout;

public abstract class TopBarBTSA extends TopBarBTA {
    public abstract void search();
}
