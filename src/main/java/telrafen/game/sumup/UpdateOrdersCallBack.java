/*
 * Counts calls to count() and calls ordersUpdated() only on the second one; a third call or later
 * ones do nothing more.
 */
package telrafen.game.sumup;

public abstract class UpdateOrdersCallBack {
	public int counter;

	public void count() {
		counter++;
		if (counter == 2) {
			ordersUpdated();
		}
	}

	public abstract void ordersUpdated();

	public abstract void problemOccurred();
}
