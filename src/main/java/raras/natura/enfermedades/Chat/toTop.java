/*
 * Pairs a disease type with its percentage score for ranking, in public mutable fields.
 */
package raras.natura.enfermedades.Chat;

/**
 * One ranked disease: its type and its probability in percent.
 */
public class toTop {

    public int type;
    public float prob;

    public toTop(int type, float prob) {
        this.type = type;
        this.prob = prob;
    }
}
