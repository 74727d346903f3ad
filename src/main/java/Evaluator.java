/*
 * Wraps one of three Board scoring functions, with optional random noise, for ComputerPlayer.
 * create picks evaluateBasic, evaluateStandard or evaluateAdvanced for id 1, 2 or 3 and returns
 * null for any other id. With noise zero the score is returned as it is; otherwise it is
 * multiplied by 256 plus a random term.
 */
import java.util.Random;

public abstract class Evaluator {
    private static Random random = new Random();
    public final int noise;

    public abstract int evaluate(Board board);

    public Evaluator(int noise) {
        this.noise = noise;
    }

    public static Evaluator create(int id, int noiseLevel) {
        switch (id) {
            case 1:
                if (noiseLevel == 0)
                    return new Evaluator(noiseLevel) {
                        public final int evaluate(Board board) {
                            return board.evaluateBasic();
                        }
                    };
                return new Evaluator(noiseLevel) {
                    public final int evaluate(Board board) {
                        // nextInt() can be negative, so the factor spans 256-(noise-1) to
                        // 256+(noise-1): with noise 16 it is 241 to 271. The noise-zero branch
                        // keeps % away from a zero divisor.
                        return board.evaluateBasic() * (256 + Evaluator.getRandom().nextInt() % noise);
                    }
                };
            case 2:
                if (noiseLevel == 0)
                    return new Evaluator(noiseLevel) {
                        public final int evaluate(Board board) {
                            return board.evaluateStandard();
                        }
                    };
                return new Evaluator(noiseLevel) {
                    public final int evaluate(Board board) {
                        return board.evaluateStandard() * (256 + Evaluator.getRandom().nextInt() % noise);
                    }
                };
            case 3:
                if (noiseLevel == 0)
                    return new Evaluator(noiseLevel) {
                        public final int evaluate(Board board) {
                            return board.evaluateAdvanced();
                        }
                    };
                return new Evaluator(noiseLevel) {
                    public final int evaluate(Board board) {
                        return board.evaluateAdvanced() * (256 + Evaluator.getRandom().nextInt() % noise);
                    }
                };
        }
        return null;
    }

    public static Random getRandom() {
        return random;
    }
}
